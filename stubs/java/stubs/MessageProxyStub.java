// Stand-in for a message proxy server (the user's own server, e.g. localhost/proxy): takes Twitter's status update with a user name and password it holds.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

public class MessageProxyStub extends TwitterStatusStub {
	/** The accounts: user name to password. */
	public static final Map<String, String> USERS = new ConcurrentHashMap<>();
	public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

	public MessageProxyStub() {
		super(MESSAGES);
	}

	@Override
	protected boolean authorised(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return false;
		String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		return pair.length == 2 && pair[1].equals(USERS.get(pair[0]));
	}
}
