// Stand-in for Dropbox's API (api.dropbox.com): the metadata of the account's folders, for a signed-in user.
package stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DropboxStub implements HttpHandler {
	/** The account's content: path -> whether it is a folder. */
	public final Map<String, Boolean> entries = Collections.synchronizedMap(new TreeMap<>());

	public DropboxStub() {
		entries.put("/Photos", true);
		entries.put("/Photos/2010", true);
		entries.put("/Documents", true);
		entries.put("/Public", true);
		entries.put("/Public/clips", true);
		entries.put("/notes.txt", false);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/0/metadata/dropbox"))
			metadata(exchange, path.substring("/0/metadata/dropbox".length()).replaceFirst("/$", ""));
		else
			StubServer.reply(exchange, 404, "application/json", "{\"error\": \"Not found\"}");
	}

	private void metadata(HttpExchange exchange, String folder) throws IOException {
		if (!StubServer.issued("dropbox", StubServer.oauthToken(exchange))) {
			StubServer.reply(exchange, 401, "application/json", "{\"error\": \"Unauthorized\"}");
			return;
		}
		// A file's path gets 404 here and the lookup is case-sensitive, whereas Dropbox returns a
		// file's metadata and treats paths as case-insensitive.
		if (folder.length() > 0 && !Boolean.TRUE.equals(entries.get(folder))) {
			StubServer.reply(exchange, 404, "application/json", "{\"error\": \"Path not found\"}");
			return;
		}
		StringBuilder contents = new StringBuilder();
		synchronized (entries) {
			for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
				String path = entry.getKey();
				if (path.substring(0, path.lastIndexOf('/')).equals(folder))
					contents.append(contents.length() > 0 ? ", " : "").append("{").append(entry(path, entry.getValue())).append("}");
			}
		}
		// Entries carry only path and is_dir, while Dropbox's metadata also gives fields such as
		// size, bytes, rev and modified.
		StubServer.reply(exchange, 200, "application/json", "{" + entry(folder.length() > 0 ? folder : "/", true) + ", \"contents\": [" + contents + "]}");
	}

	private static String entry(String path, boolean isDir) {
		return "\"path\": \"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"is_dir\": " + isDir;
	}
}
