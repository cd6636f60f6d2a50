// Stand-in for Box's REST API (www.box.net): the account's folder tree, for a signed-in user.
package stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class BoxStub implements HttpHandler {
	/** The account's folders: id -> { parent id, name }; the root is "0". */
	public final Map<String, String[]> folders = Collections.synchronizedMap(new LinkedHashMap<>());

	public BoxStub() {
		folders.put("0", new String[] { "", "" });
		folders.put("1001", new String[] { "0", "Photos" });
		folders.put("1002", new String[] { "1001", "2010" });
		folders.put("1003", new String[] { "0", "Documents" });
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange);
		String action = String.valueOf(params.get("action"));
		if (action.equals("get_account_tree"))
			accountTree(exchange, params);
		else
			StubServer.reply(exchange, 200, "text/xml", response("unknown_action", ""));
	}

	private void accountTree(HttpExchange exchange, Map<String, String> params) throws IOException {
		String id = String.valueOf(params.get("folder_id"));
		if (!StubServer.issued("box", params.get("auth_token"))) {
			StubServer.reply(exchange, 200, "text/xml", response("not_logged_in", ""));
			return;
		}
		if (!folders.containsKey(id)) {
			StubServer.reply(exchange, 200, "text/xml", response("e_folder_id", ""));
			return;
		}
		StringBuilder tree = new StringBuilder("<tree><folder id=\"" + id + "\" name=\"" + xml(folders.get(id)[1]) + "\"><folders>");
		// Only the direct subfolders of the folder are listed and never files, whatever the
		// request asks, while Box's get_account_tree also returns the files in the tree.
		synchronized (folders) {
			for (Map.Entry<String, String[]> folder : folders.entrySet())
				if (folder.getValue()[0].equals(id))
					tree.append("<folder id=\"" + folder.getKey() + "\" name=\"" + xml(folder.getValue()[1]) + "\"/>");
		}
		StubServer.reply(exchange, 200, "text/xml", response("listing_ok", tree + "</folders></folder></tree>"));
	}

	static String response(String status, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status>" + body + "</response>";
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
