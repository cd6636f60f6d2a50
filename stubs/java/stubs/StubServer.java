// Stand-in for the internet: serves every outside service of the app on this machine (HTTP on 80, HTTPS on 443), by the request's host.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {
	private static final Map<String, HttpHandler> SERVICES = new HashMap<>();
	/** Access tokens that the sign-in stand-ins issued, each with the service that issued it. */
	private static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
	private static boolean started;
	/** Request bodies already read, by exchange (an exchange's attributes are its context's, shared by all requests). */
	private static final Map<HttpExchange, byte[]> BODIES = Collections.synchronizedMap(new HashMap<>());

	static {
		register(new DropboxStub(), "api.dropbox.com");
		register(new BoxStub(), "www.box.net");
		register(new TwitterStatusStub(), "api.twitter.com/1");
		register(new MessageProxyStub(), "localhost/proxy");
		register(new SignInStub(), "api.twitter.com/oauth", "www.google.com/accounts", "api.dropbox.com/0/oauth", "www.dropbox.com/0/oauth", "api.imgur.com/oauth", "picplz.com/oauth2", "www.box.net/api/1.0/rest?action=get_ticket", "www.box.net/api/1.0/auth");
		register(new ImgurAlbumStub(), "api.imgur.com/2/account/albums.json");
		register(new Gallery3Stub(), "localhost/gallery3");
		register(new IfileKeyStub(), "secure.ifile.it");
		register(new ShortenerStub(), "api.bitly.com", "bit.ly", "j.mp", "www.googleapis.com/urlshortener", "goo.gl", "kcy.me", "fwd4.me", "localhost/yourls", "localhost/shurly", "my.cl.ly/items", "cl.ly");
		register(new SongSearchStub(), "tinysong.com");
		register(new TwitLongerStub(), "www.twitlonger.com", "tl.gd");
		register(new ExamplePageStub(), "www.example.com");
		register(new UploadStub(), "www.imageshack.us", "api-content.dropbox.com", "dl.dropbox.com", "upload.box.net", "www.box.net/shared", "my.cl.ly/items/new", "my.cl.ly/items/s3", "f.cl.ly", "api.twitpic.com", "api.imgur.com", "api.picplz.com", "yfrog.com", "api.twitrpix.com", "api.mobypicture.com", "twitgoo.com", "img.ly", "api.twipl.net", "api.pikchur.com", "api.plixi.com", "ifile.it", "s1.ifile.it", "posterous.com", "min.us", "i.min.us", "twic.li");
	}

	private StubServer() {
	}

	static void register(HttpHandler handler, String... keys) {
		for (String key : keys)
			SERVICES.put(key, handler);
	}

	/** Starts both servers once in this JVM, on the address that stubs.address names. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		InetAddress address = InetAddress.getByName(System.getProperty("stubs.address", "127.0.0.1"));
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		// A single key pair, loaded from the javax.net.ssl.trustStore file, serves every HTTPS
		// host, unlike real sites, which each have their own certificate; start fails when that
		// property is unset.
		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "stubs");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		started = true;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = host(exchange);
		// The longest key that starts the request's host, path and query wins
		String target = host + exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery() + "&";
		HttpHandler handler = null;
		int matched = 0;
		for (Map.Entry<String, HttpHandler> service : SERVICES.entrySet())
			if (service.getKey().length() > matched && target.startsWith(service.getKey()) && "/?&".indexOf(target.charAt(service.getKey().length())) >= 0) {
				handler = service.getValue();
				matched = service.getKey().length();
			}
		try {
			if (handler == null)
				reply(exchange, 404, "text/plain", "No service at " + host);
			else
				handler.handle(exchange);
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", e.toString());
		} finally {
			BODIES.remove(exchange);
			exchange.close();
		}
	}

	/** The request's host name, without the port. */
	public static String host(HttpExchange exchange) {
		return String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
	}

	/** The query and, for a urlencoded body, the form fields. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			decode(new String(body(exchange), StandardCharsets.UTF_8), params);
		return params;
	}

	private static void decode(String query, Map<String, String> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The request body, read once and kept for the exchange. */
	public static byte[] body(HttpExchange exchange) throws IOException {
		byte[] body = BODIES.get(exchange);
		if (body == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(out);
			body = out.toByteArray();
			BODIES.put(exchange, body);
		}
		return body;
	}

	/** The oauth_token of an OAuth 1 header or query, or the token of a Bearer or OAuth 2 header. */
	public static String oauthToken(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null)
			header = exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization");
		if (header != null) {
			java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(header);
			if (matcher.find())
				return URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8);
			if (header.startsWith("Bearer ") || header.startsWith("OAuth "))
				return header.substring(header.indexOf(' ') + 1).trim();
		}
		Map<String, String> params = params(exchange);
		return params.containsKey("oauth_token") ? params.get("oauth_token") : params.get("access_token");
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A fresh access token of the service. */
	public static String issue(String service) {
		String token = newToken();
		ACCESS_TOKENS.put(token, service);
		return token;
	}

	/** Whether the service issued the token. */
	public static boolean issued(String service, String token) {
		return token != null && service.equals(ACCESS_TOKENS.get(token));
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		replyBytes(exchange, status, contentType + (contentType.contains("charset") ? "" : "; charset=utf-8"), body.getBytes(StandardCharsets.UTF_8));
	}

	public static void replyBytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void redirect(HttpExchange exchange, int status, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(status, -1);
	}

	/** Runs the stand-ins on their own until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-ins serving on " + System.getProperty("stubs.address", "127.0.0.1") + ", ports 80 and 443");
		Thread.currentThread().join();
	}
}
