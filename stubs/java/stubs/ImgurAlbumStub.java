// Stand-in for Imgur's album list (api.imgur.com/2/account/albums.json): the albums it holds for the signed-in user.
package stubs;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ImgurAlbumStub implements HttpHandler {
	/** User -> albums, each { id, title }. */
	public static final Map<String, List<String[]>> ALBUMS = new ConcurrentHashMap<>(Map.of(SignInStub.USER,
			List.of(new String[] { "k4Xe9", "Holidays" }, new String[] { "p2Lm7", "Screenshots" })));

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!StubServer.issued("imgur", StubServer.oauthToken(exchange))) {
			StubServer.reply(exchange, 401, "application/json", "{\"error\":{\"message\":\"Authentication required\"}}");
			return;
		}
		StringBuilder albums = new StringBuilder();
		// Every issued token gets this one user's albums, whereas Imgur answers with the albums of
		// the account the token belongs to.
		for (String[] album : ALBUMS.getOrDefault(SignInStub.USER, List.of()))
			albums.append(albums.length() > 0 ? "," : "").append("{\"id\":\"" + album[0] + "\",\"title\":\"" + album[1] + "\"}");
		StubServer.reply(exchange, 200, "application/json", "{\"albums\":[" + albums + "]}");
	}
}
