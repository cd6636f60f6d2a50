// Stand-in for Twitter's status update (api.twitter.com/1/statuses/update.json): keeps each status posted with an issued access token.
package stubs;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class TwitterStatusStub implements HttpHandler {
	/** The statuses posted; a status's id is its index. */
	public static final List<String> STATUSES = new CopyOnWriteArrayList<>();
	private final List<String> statuses;

	public TwitterStatusStub() {
		this(STATUSES);
	}

	protected TwitterStatusStub(List<String> statuses) {
		this.statuses = statuses;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/statuses/update.json")) {
			StubServer.reply(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
			return;
		}
		if (!authorised(exchange)) {
			StubServer.reply(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you\"}");
			return;
		}
		String status = StubServer.params(exchange).getOrDefault("status", "");
		if (status.codePointCount(0, status.length()) > 140) {
			StubServer.reply(exchange, 403, "application/json", "{\"error\":\"Status is over 140 characters\"}");
			return;
		}
		int id;
		// Ids are list indexes counting from zero, and a repeated status is stored again, unlike
		// Twitter, which gives large ids and rejects an exact repeat of a recent status.
		synchronized (statuses) {
			statuses.add(status);
			id = statuses.size() - 1;
		}
		StubServer.reply(exchange, 200, "application/json", "{\"id\":" + id + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
	}

	protected boolean authorised(HttpExchange exchange) throws IOException {
		return StubServer.issued("twitter", StubServer.oauthToken(exchange));
	}
}
