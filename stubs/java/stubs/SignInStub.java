// Stand-in for the sign-in services: OAuth 1 (Twitter, Google for goo.gl, Dropbox, Imgur), picplz's OAuth 2 and Box's ticket sign-in; issues fresh tokens and redirects to the callback.
package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SignInStub implements HttpHandler {
	/** The user who approves on the authorisation pages. */
	public static final String USER = "urly_tester";
	/** Box's application settings: API key -> the callback Box sends the user back to. */
	private static final Map<String, String> BOX_CALLBACKS = Map.of("YOUR_BOX_API_KEY", "talnorel-urly://boxAuth");
	/** Request token, picplz code or Box ticket -> { secret, callback, verifier }. */
	private final Map<String, String[]> pending = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServer.params(exchange);
		// No OAuth signature, consumer key or timestamp is checked, while the real services reject
		// a request whose oauth_signature does not verify.
		Matcher header = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		while (header.find())
			params.put(header.group(1), URLDecoder.decode(header.group(2), StandardCharsets.UTF_8));
		if (path.startsWith("/oauth2/"))
			oauth2(exchange, path, params);
		else if (path.startsWith("/api/1.0/"))
			box(exchange, path, params);
		else if (path.endsWith("request_token") || path.endsWith("RequestToken")) {
			String token = StubServer.newToken(), secret = StubServer.newToken();
			pending.put(token, new String[] { secret, params.get("oauth_callback"), null });
			StubServer.reply(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("authorize") || path.endsWith("AuthorizeToken")) {
			String token = params.get("oauth_token");
			String[] request = pending.get(String.valueOf(token));
			if (request == null) {
				StubServer.reply(exchange, 400, "text/plain", "Unknown request token");
				return;
			}
			// Approval is immediate, with no sign-in or consent page such as the real services
			// show.
			request[2] = StubServer.newToken();
			String callback = params.getOrDefault("oauth_callback", request[1]);
			StubServer.redirect(exchange, 302, callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2] + "&uid=" + USER);
		} else if (path.endsWith("access_token") || path.endsWith("AccessToken")) {
			String[] request = pending.get(String.valueOf(params.get("oauth_token")));
			// A request without oauth_verifier still passes, whereas OAuth 1.0a services require
			// it to grant the access token.
			if (request == null || request[2] == null || (params.containsKey("oauth_verifier") && !request[2].equals(params.get("oauth_verifier")))) {
				StubServer.reply(exchange, 401, "text/plain", "Request token not authorised");
				return;
			}
			pending.remove(params.get("oauth_token"));
			StubServer.reply(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + issue(exchange) + "&oauth_token_secret=" + StubServer.newToken() + "&screen_name=" + USER);
		} else
			StubServer.reply(exchange, 404, "text/plain", "Not found");
	}

	private void oauth2(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		// No client_id or response_type is checked, and the token request ignores client_secret
		// and redirect_uri, unlike an OAuth 2 server.
		if (path.equals("/oauth2/authenticate")) {
			String code = StubServer.newToken();
			pending.put(code, new String[] { "", params.get("redirect_uri"), code });
			StubServer.redirect(exchange, 302, params.get("redirect_uri") + "?code=" + code);
		} else if (pending.remove(String.valueOf(params.get("code"))) == null)
			StubServer.reply(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
		else
			StubServer.reply(exchange, 200, "application/json", "{\"access_token\":\"" + issue(exchange) + "\"}");
	}

	private void box(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if ("get_ticket".equals(params.get("action"))) {
			String callback = BOX_CALLBACKS.get(String.valueOf(params.get("api_key")));
			if (callback == null) {
				StubServer.reply(exchange, 200, "text/xml", BoxStub.response("wrong_input", ""));
				return;
			}
			String ticket = StubServer.newToken();
			pending.put(ticket, new String[] { "", callback, null });
			StubServer.reply(exchange, 200, "text/xml", BoxStub.response("get_ticket_ok", "<ticket>" + ticket + "</ticket>"));
		} else {
			String ticket = path.substring(path.lastIndexOf('/') + 1);
			String[] request = pending.remove(ticket);
			if (request == null)
				StubServer.reply(exchange, 404, "text/plain", "Unknown ticket");
			else
				StubServer.redirect(exchange, 302, request[1] + "?ticket=" + ticket + "&auth_token=" + URLEncoder.encode(issue(exchange), StandardCharsets.UTF_8));
		}
	}

	/** A fresh access token of the service that the host names (api.twitter.com: twitter). */
	private static String issue(HttpExchange exchange) {
		return StubServer.issue(StubServer.host(exchange).replaceFirst("\\.[a-z]+$", "").replaceFirst(".*\\.", ""));
	}
}
