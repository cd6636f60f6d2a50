// Stand-in for TwitLonger (www.twitlonger.com/api_post, links on tl.gd): keeps each long message and answers with its link and the message shortened to a tweet.
package stubs;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Any non-empty api_key and application pass unchecked, and an id becomes a tl.gd link by adding
 * 1296 and writing the sum in base 36, so id 0 gives tl.gd/100.
 */
public class TwitLongerStub implements HttpHandler {
	/** The messages posted; a message's id is its index. */
	public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api_post") && exchange.getRequestMethod().equals("POST")) {
			Map<String, String> p = StubServer.params(exchange);
			String message = p.getOrDefault("message", "");
			if (p.getOrDefault("api_key", "").isEmpty() || p.getOrDefault("application", "").isEmpty())
				StubServer.reply(exchange, 200, "text/xml", "<twitlonger><error>Invalid application or API key</error></twitlonger>");
			else if (p.getOrDefault("username", "").isEmpty() || message.isEmpty())
				StubServer.reply(exchange, 200, "text/xml", "<twitlonger><error>Username and message are required</error></twitlonger>");
			else {
				int id;
				synchronized (MESSAGES) {
					MESSAGES.add(message);
					id = MESSAGES.size() - 1;
				}
				String link = "http://tl.gd/" + Integer.toString(id + 1296, 36);
				String tail = "... (cont) " + link;
				String content = message.length() + tail.length() <= 140 ? message + " " + link : message.substring(0, 140 - tail.length()).trim() + tail;
				StubServer.reply(exchange, 200, "text/xml", "<twitlonger><post><id>" + id + "</id><link>" + link + "</link><short>" + link
						+ "</short><content>" + escape(content) + "</content></post></twitlonger>");
			}
		} else if (host.equals("tl.gd") && path.matches("/[0-9a-z]+")) {
			StubServer.redirect(exchange, 301, "http://www.twitlonger.com/show/" + (Integer.parseInt(path.substring(1), 36) - 1296));
		} else if (path.matches("/show/\\d+") && Integer.parseInt(path.substring(6)) < MESSAGES.size()) {
			StubServer.reply(exchange, 200, "text/html", "<html><head><title>TwitLonger</title></head><body>" + escape(MESSAGES.get(Integer.parseInt(path.substring(6)))) + "</body></html>");
		} else {
			StubServer.reply(exchange, 404, "text/plain", "Not found");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
