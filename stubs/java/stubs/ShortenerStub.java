// Stand-in for the URL shorteners bit.ly/j.mp, goo.gl, kcy.me, fwd4.me, CloudApp bookmarks and the user's Yourls and ShURLy servers (localhost/yourls, localhost/shurly): keeps each long URL under a short code that redirects to it.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ShortenerStub implements HttpHandler {
	/** The logins the services accept, as "user:key" (":key" for an API key alone). */
	public static final Set<String> ACCOUNTS = Collections.synchronizedSet(new HashSet<>());
	/** Short URL without "http://" (j.mp as bit.ly) to long URL. */
	public static final Map<String, String> LINKS = new ConcurrentHashMap<>();
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
	private static final AtomicInteger counter = new AtomicInteger(46656);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = StubServer.host(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(exchange);
		String longUrl = p.getOrDefault("url", "");
		String custom = p.getOrDefault("custom", "");
		if (host.equals("api.bitly.com") && path.equals("/v3/shorten")) {
			String domain = p.getOrDefault("domain", "bit.ly");
			// Any non-empty login and apiKey pass here, while bit.ly rejects a key that does not
			// belong to the login.
			String error = p.getOrDefault("login", "").isEmpty() || p.getOrDefault("apiKey", "").isEmpty() ? "INVALID_APIKEY"
					: !valid(p.get("longUrl")) ? "INVALID_URI" : null;
			StubServer.reply(exchange, 200, "application/json", error != null ? "{\"status_code\":500,\"status_txt\":\"" + error + "\",\"data\":[]}"
					: "{\"status_code\":200,\"status_txt\":\"OK\",\"data\":{\"url\":\"http://" + store(domain + "/", "", p.get("longUrl")) + "\"}}");
		} else if (host.equals("www.googleapis.com") && path.equals("/urlshortener/v1/url") && exchange.getRequestMethod().equals("POST")) {
			String token = StubServer.oauthToken(exchange);
			String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
			if (token != null && !StubServer.issued("google", token))
				StubServer.reply(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
			else if (!valid(field(body, "longUrl")))
				StubServer.reply(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}");
			else
				StubServer.reply(exchange, 200, "application/json", "{\"kind\":\"urlshortener#url\",\"id\":\"http://" + store("goo.gl/", "", field(body, "longUrl")) + "\"}");
		} else if ((host.equals("kcy.me") || host.equals("fwd4.me")) && path.equals("/api/")) {
			if (!ACCOUNTS.contains(p.getOrDefault("username", "") + ":" + p.get("key")))
				StubServer.reply(exchange, 403, "text/plain", "Invalid user name or API key.");
			else
				plain(exchange, host + "/", custom, longUrl);
		} else if (host.equals("localhost") && path.equals("/shurly/api/")) {
			String shortUrl = plain(exchange, "localhost/shurly/", custom, longUrl);
			if (shortUrl != null && !p.getOrDefault("password", "").isEmpty())
				PASSWORDS.put(shortUrl, p.get("password"));
		} else if (host.equals("localhost") && path.equals("/yourls/yourls-api.php")) {
			String keyword = p.getOrDefault("keyword", "");
			// The action and format parameters that YOURLS reads are ignored here, so every
			// request shortens and every answer is JSON.
			if (!ACCOUNTS.contains(":" + p.get("signature")))
				StubServer.reply(exchange, 403, "application/json", "{\"message\":\"Please log in\",\"errorCode\":403}");
			else if (!valid(longUrl))
				StubServer.reply(exchange, 400, "application/json", "{\"status\":\"fail\",\"code\":\"error:url\",\"message\":\"Missing or malformed URL\"}");
			else if (LINKS.containsKey("localhost/yourls/" + keyword))
				StubServer.reply(exchange, 400, "application/json", "{\"status\":\"fail\",\"code\":\"error:keyword\",\"message\":\"Short URL " + keyword + " already exists in database or is reserved\"}");
			else
				StubServer.reply(exchange, 200, "application/json", "{\"status\":\"success\",\"shorturl\":\"http://" + store("localhost/yourls/", keyword, longUrl) + "\"}");
		} else if (host.equals("my.cl.ly") && path.equals("/items") && exchange.getRequestMethod().equals("POST")) {
			String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
			if (!auth.startsWith("Basic ") || !ACCOUNTS.contains(new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Application\"");
				StubServer.reply(exchange, 401, "text/plain", "HTTP Basic: Access denied.");
			} else if (!valid(field(body, "redirect_url")))
				StubServer.reply(exchange, 422, "application/json", "{\"error\":\"Redirect url is invalid\"}");
			else {
				String shortUrl = store("cl.ly/", "", field(body, "redirect_url"));
				String name = field(body, "name");
				StubServer.reply(exchange, 200, "application/json", "{\"name\":\"" + (name == null ? shortUrl : name).replace("\"", "\\\"")
						+ "\",\"item_type\":\"bookmark\",\"url\":\"http://" + shortUrl + "\"}");
			}
		} else {
			String shortUrl = (host + path).replaceFirst("^j\\.mp/", "bit.ly/");
			String target = LINKS.get(shortUrl);
			if (target == null)
				StubServer.reply(exchange, 404, "text/plain", "Unknown short URL");
			else if (PASSWORDS.containsKey(shortUrl) && !PASSWORDS.get(shortUrl).equals(p.get("password")))
				StubServer.reply(exchange, 401, "text/plain", "This link is protected by a password.");
			else
				StubServer.redirect(exchange, 301, target);
		}
	}

	/** Answers a plain text API: the short URL, or the reason in words; returns the short URL. */
	private static String plain(HttpExchange exchange, String base, String custom, String longUrl) throws IOException {
		if (!valid(longUrl)) {
			StubServer.reply(exchange, 400, "text/plain", "Invalid URL.");
		} else if (LINKS.containsKey(base + custom)) {
			StubServer.reply(exchange, 409, "text/plain", "The custom name " + custom + " is already taken.");
		} else {
			String shortUrl = store(base, custom, longUrl);
			StubServer.reply(exchange, 200, "text/plain", "http://" + shortUrl);
			return shortUrl;
		}
		return null;
	}

	private static String store(String base, String custom, String longUrl) {
		String code = custom.isEmpty() ? Integer.toString(counter.getAndIncrement(), 36) : custom;
		LINKS.put(base.replaceFirst("^j\\.mp/", "bit.ly/") + code, longUrl.matches("https?://.*") ? longUrl : "http://" + longUrl);
		return base + code;
	}

	private static boolean valid(String url) {
		return url != null && url.matches("(https?://)?[^/\\s]+\\.[^/\\s]+(/\\S*)?");
	}

	/** A string field of a JSON body. */
	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
	}
}
