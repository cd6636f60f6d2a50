// Stand-in for ifile.it's API key request (secure.ifile.it/api-fetch_apikey.api): the key of an account it holds.
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class IfileKeyStub implements HttpHandler {
	/** User name -> password. */
	public static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
	/** User name -> API key, issued at the first request. */
	private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange);
		String user = String.valueOf(params.get("username"));
		if (!ACCOUNTS.containsKey(user) || !ACCOUNTS.get(user).equals(params.get("password"))) {
			StubServer.reply(exchange, 200, "application/json", "{\"status\":\"error\",\"message\":\"invalid username and/or password\"}");
			return;
		}
		String key = KEYS.computeIfAbsent(user, u -> StubServer.issue("ifile"));
		StubServer.reply(exchange, 200, "application/json", "{\"status\":\"ok\",\"akey\":\"" + key + "\"}");
	}
}
