// Stand-in for the user's Gallery3 server (its REST API at localhost/gallery3/index.php/rest, and behind HTTP Basic authentication at localhost/gallery3/private/index.php/rest): the albums it holds; UploadStub keeps what is uploaded to them.
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Gallery3Stub implements HttpHandler {
	private static final UploadStub UPLOADS = new UploadStub();
	/** The HTTP users ("user:password") of the server's second path, localhost/gallery3/private. */
	public static final Set<String> HTTP_USERS = Set.of("photos:gallery-pw");
	/** Album id -> { parent id, title }; the root album is 1. */
	public static final Map<Integer, Object[]> ALBUMS = new TreeMap<>(Map.of(1, new Object[] { 0, "Gallery" },
			2, new Object[] { 1, "Holidays" }, 3, new Object[] { 2, "Beach" }));

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServer.params(exchange);
		if (path.startsWith("/gallery3/private/") && !UploadStub.basicUser(exchange, HTTP_USERS))
			return;
		if (exchange.getRequestMethod().equals("POST") || !path.matches(".*/rest/items?(/\\d+)?") || path.matches(".*/\\d+") && !ALBUMS.containsKey(id(path))) {
			UPLOADS.handle(exchange);
		} else if (!StubServer.issued("gallery3", exchange.getRequestHeaders().getFirst("X-Gallery-Request-Key"))) {
			StubServer.reply(exchange, 403, "application/json", "{\"error\":\"Forbidden\"}");
		} else if (path.matches("/gallery3(/private)?/index.php/rest/item/\\d+") && ALBUMS.containsKey(id(path))) {
			String rest = "http://localhost" + path.replaceFirst("/index\\.php/.*", "/index.php/rest/item/");
			StringBuilder members = new StringBuilder();
			// Only albums are members here, while a Gallery3 album also lists its photos and
			// movies.
			for (int album : ALBUMS.keySet())
				if (ALBUMS.get(album)[0].equals(id(path)) || ("all".equals(params.get("scope")) && within(album, id(path))))
					members.append(members.length() > 0 ? ",\"" : "\"").append(rest + album + "\"");
			StubServer.reply(exchange, 200, "application/json", "{\"url\":\"" + rest + id(path) + "\",\"entity\":" + entity(id(path)) + ",\"members\":[" + members + "]}");
		} else if (path.matches("/gallery3(/private)?/index.php/rest/items")) {
			StringBuilder items = new StringBuilder();
			Matcher urls = Pattern.compile("\"([^\"]+)\"").matcher(String.valueOf(params.get("urls")));
			while (urls.find())
				if (ALBUMS.containsKey(id(urls.group(1))))
					items.append(items.length() > 0 ? "," : "").append("{\"url\":\"" + urls.group(1) + "\",\"entity\":" + entity(id(urls.group(1))) + "}");
			StubServer.reply(exchange, 200, "application/json", "[" + items + "]");
		} else
			StubServer.reply(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
	}

	private static boolean within(int album, int ancestor) {
		while (ALBUMS.containsKey(album))
			if ((album = (Integer) ALBUMS.get(album)[0]) == ancestor)
				return true;
		return false;
	}

	private static int id(String url) {
		return Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
	}

	private static String entity(int id) {
		// The entity holds only id, type and title, while Gallery3 also gives fields such as name,
		// parent and created.
		return "{\"id\":" + id + ",\"type\":\"album\",\"title\":\"" + ALBUMS.get(id)[1] + "\"}";
	}
}
