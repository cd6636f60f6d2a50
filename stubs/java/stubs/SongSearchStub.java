// Stand-in for the tinysong.com song search: searches a small catalogue it holds and serves each song's page at its link.
package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Matches a query only when every word occurs in the artist and song name of one of five fixed
 * songs, and serves that song's page at /s followed by its index.
 */
public class SongSearchStub implements HttpHandler {
	/** Artist, song, album. */
	private static final String[][] CATALOGUE = { { "Ludwig van Beethoven", "Symphony No. 5", "Beethoven: The Nine Symphonies" },
			{ "Ludwig van Beethoven", "Moonlight Sonata", "Piano Sonatas" }, { "Johann Sebastian Bach", "Air on the G String", "Orchestral Suites" },
			{ "Antonio Vivaldi", "Spring", "The Four Seasons" }, { "Erik Satie", "Gymnopedie No. 1", "Piano Works" } };

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith("/s/")) {
			// Any non-empty key passes; the key itself is never checked.
			if (StubServer.params(exchange).getOrDefault("key", "").isEmpty()) {
				StubServer.reply(exchange, 401, "application/json", "{\"error\":\"Missing API key\"}");
				return;
			}
			String[] words = URLDecoder.decode(path.substring(3), StandardCharsets.UTF_8).toLowerCase().trim().split("\\s+");
			List<String> found = new ArrayList<>();
			for (int i = 0; i < CATALOGUE.length; i++) {
				String text = (CATALOGUE[i][0] + " " + CATALOGUE[i][1]).toLowerCase();
				boolean match = true;
				for (String word : words)
					match &= text.contains(word);
				if (match)
					found.add("{\"Url\":\"http://tinysong.com/s" + i + "\",\"SongID\":" + i + ",\"SongName\":\"" + CATALOGUE[i][1] + "\",\"ArtistName\":\""
							+ CATALOGUE[i][0] + "\",\"AlbumName\":\"" + CATALOGUE[i][2] + "\"}");
			}
			StubServer.reply(exchange, 200, "application/json", "[" + String.join(",", found) + "]");
		} else if (path.matches("/s\\d") && Integer.parseInt(path.substring(2)) < CATALOGUE.length) {
			String[] song = CATALOGUE[Integer.parseInt(path.substring(2))];
			StubServer.reply(exchange, 200, "text/html", "<html><head><title>" + song[1] + " by " + song[0] + "</title></head><body>" + song[2] + "</body></html>");
		} else {
			StubServer.reply(exchange, 404, "text/plain", "Not found");
		}
	}
}
