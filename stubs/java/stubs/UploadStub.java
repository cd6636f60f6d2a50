// Stand-in for the upload services (ImageShack, Dropbox and Box uploads, CloudApp, Imgur, picplz, the Twitter image hosts, the uploads to the user's Gallery3 (Gallery3Stub hands them on), ifile.it, min.us): keeps each received file and serves it back at the URL it answers.
package stubs;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * GET serves kept files and a few service lookups; any other method parses the body into fields
 * and a file, records the fields by host, then checks a credential and keeps the file under a
 * host-specific URL.
 */
public class UploadStub implements HttpHandler {
	/** The received files, by their URL without "http://". */
	public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	/** The form fields of the last upload, by service host. */
	public static final Map<String, Map<String, String>> FIELDS = new ConcurrentHashMap<>();
	private static final Map<String, String> TYPES = new ConcurrentHashMap<>();
	private static final Map<String, String> GALLERY3_ITEMS = new ConcurrentHashMap<>();
	private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger counter = new AtomicInteger(1296);
	private static final String XML = "<?xml version=\"1.0\"?><rsp stat=\"ok\"><mediaid>{id}</mediaid><mediaurl>{url}</mediaurl></rsp>";
	private static final String JSON = "{\"id\":\"{id}\",\"url\":\"{url}\"}";
	/** Upload address (host and path), the credential it checks (an app key, or where the user's token is, OAuth Echo, OAuth or a form field, and the service that issued it) and its answer. */
	private static final String[][] SERVICES = {
		{ "www.imageshack.us/upload_api.php", "key", "<?xml version=\"1.0\"?><imginfo><links><image_link>{url}</image_link></links></imginfo>" },
		{ "api.imgur.com/2/account/images.json", "oauth:imgur", "{\"images\":{\"image\":{\"hash\":\"{id}\"},\"links\":{\"original\":\"{url}\"}}}" },
		{ "api.picplz.com/api/v2/upload.json", "oauth_token:picplz", "{\"result\":\"ok\",\"value\":{\"pic\":{\"id\":\"{id}\",\"url\":\"{url}\"}}}" },
		{ "api.twitpic.com/2/upload.json", "echo:twitter", JSON },
		{ "api.twitrpix.com/2/upload.json", "echo:twitter", JSON },
		{ "img.ly/api/2/upload.json", "echo:twitter", JSON },
		{ "posterous.com/api2/upload.json", "echo:twitter", JSON },
		{ "twic.li/api/upload.json", "echo:twitter", JSON },
		{ "yfrog.com/api/xauth_upload", "echo:twitter", XML },
		{ "api.mobypicture.com/2.0/upload.xml", "echo:twitter", XML },
		{ "twitgoo.com/api/upload", "echo:twitter", XML },
		{ "api.twipl.net/2/upload.xml", "echo:twitter", XML },
		{ "api.pikchur.com/simple/upload", "echo:twitter", XML },
		{ "api.plixi.com/api/tpapi.svc/upload2", "echo:twitter", "<ImageResponse><MediaId>{id}</MediaId><MediaUrl>{url}</MediaUrl></ImageResponse>" },
		{ "s1.ifile.it/upload", "akey:ifile", "{\"status\":\"ok\",\"ukey\":\"{id}\",\"name\":\"{name}\"}" },
	};

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = StubServer.host(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServer.params(exchange);
		if (exchange.getRequestMethod().equals("GET")) {
			get(exchange, host, path, query);
		} else {
			Map<String, String> fields = new HashMap<>(query);
			String[] file = parse(exchange, fields);
			FIELDS.put(host, fields);
			post(exchange, host, path, fields, file);
		}
	}

	private void get(HttpExchange exchange, String host, String path, Map<String, String> query) throws IOException {
		if (host.equals("ifile.it") && path.equals("/api-fetch_upload_url.api")) {
			StubServer.reply(exchange, 200, "application/json", "{\"status\":\"ok\",\"upload_url\":\"http://s1.ifile.it/upload\"}");
		} else if (host.equals("min.us") && path.equals("/api/CreateGallery")) {
			String editor = issue();
			StubServer.reply(exchange, 200, "application/json", "{\"editor_id\":\"" + editor + "\",\"reader_id\":\"r" + editor + "\",\"key\":\"OK\"}");
		} else if (host.equals("my.cl.ly")) {
			if (!basicUser(exchange, ShortenerStub.ACCOUNTS))
				return;
			if (path.equals("/items/new")) {
				StubServer.reply(exchange, 200, "application/json", "{\"url\":\"http://f.cl.ly\",\"max_upload_size\":26214400,\"params\":{\"AWSAccessKeyId\":\"stub\",\"key\":\"items/"
						+ next() + "/${filename}\",\"acl\":\"public-read\",\"success_action_redirect\":\"http://my.cl.ly/items/s3\",\"signature\":\"" + issue() + "\",\"policy\":\"stub\"}}");
			} else {
				String key = String.valueOf(query.get("key"));
				StubServer.reply(exchange, FILES.containsKey("f.cl.ly/" + key) ? 200 : 404, "application/json", "{\"name\":\"" + key.replaceFirst(".*/", "")
						+ "\",\"item_type\":\"image\",\"url\":\"" + link("f.cl.ly/" + key) + "\"}");
			}
		} else if (host.equals("localhost") && path.matches("/gallery3/.*/rest/item/\\d+")) {
			String file = String.valueOf(GALLERY3_ITEMS.get(path));
			if (!StubServer.issued("gallery3", exchange.getRequestHeaders().getFirst("X-Gallery-Request-Key")))
				StubServer.reply(exchange, 403, "application/json", "{\"error\":\"Forbidden\"}");
			else
				StubServer.reply(exchange, GALLERY3_ITEMS.containsKey(path) ? 200 : 404, "application/json", "{\"url\":\"http://localhost" + path
						+ "\",\"entity\":{\"type\":\"photo\",\"name\":\"" + file.replaceFirst(".*/", "") + "\",\"file_url_public\":\"" + link(file) + "\"}}");
		} else {
			String url = host + (host.equals("dl.dropbox.com") ? path.replaceFirst("^/u/[^/]+/", "/u/") : path);
			byte[] data = FILES.get(url);
			if (data == null)
				StubServer.reply(exchange, 404, "text/plain", "Not found");
			else
				StubServer.replyBytes(exchange, 200, TYPES.getOrDefault(url, "application/octet-stream"), data);
		}
	}

	private void post(HttpExchange exchange, String host, String path, Map<String, String> fields, String[] file) throws IOException {
		String token = StubServer.oauthToken(exchange);
		if (host.equals("api-content.dropbox.com")) {
			if (!StubServer.issued("dropbox", token)) {
				StubServer.reply(exchange, 401, "application/json", "{\"error\":\"Unauthorized\"}");
			} else {
				// Only files under /Public/ are kept, at a dl.dropbox.com URL without the user id;
				// other files get the same success answer but are not stored, unlike Dropbox.
				String target = path.replaceFirst("^/0/files/dropbox", "") + "/" + fields.get("file");
				if (target.startsWith("/Public/"))
					keep("dl.dropbox.com/u/" + target.substring(8), file);
				StubServer.reply(exchange, 200, "application/json", "{\"result\":\"winner!\"}");
			}
		} else if (host.equals("upload.box.net")) {
			String[] segments = path.split("/");
			if (segments.length < 6 || !StubServer.issued("box", segments[4])) {
				StubServer.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><response><status>not_logged_in</status></response>");
			} else {
				String id = keep("www.box.net/shared/" + next(), file).replaceFirst(".*/", "");
				StubServer.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><response><status>upload_ok</status><files><file file_name=\""
						+ file[0] + "\" id=\"" + id + "\" folder_id=\"" + segments[5] + "\" shared=\"1\" public_name=\"" + id + "\"/></files></response>");
			}
		} else if (host.equals("f.cl.ly")) {
			// Only the signature is checked, and each one works once; the policy and
			// AWSAccessKeyId are ignored, unlike S3, which verifies the signed policy.
			if (!ISSUED.remove(fields.get("signature"))) {
				StubServer.reply(exchange, 403, "application/xml", "<Error><Code>AccessDenied</Code><Message>Access Denied</Message></Error>");
			} else {
				String key = fields.get("key").replace("${filename}", file[0]);
				keep("f.cl.ly/" + key, file);
				StubServer.redirect(exchange, 303, fields.get("success_action_redirect") + "?bucket=f.cl.ly&key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
			}
		} else if (host.equals("localhost")) {
			if (!StubServer.issued("gallery3", exchange.getRequestHeaders().getFirst("X-Gallery-Request-Key"))) {
				StubServer.reply(exchange, 403, "application/json", "{\"error\":\"Forbidden\"}");
			} else {
				String item = path.replaceFirst("/\\d+$", "/" + counter.getAndIncrement());
				GALLERY3_ITEMS.put(item, keep("localhost/gallery3/var/albums/" + next() + "/" + file[0], file));
				StubServer.reply(exchange, 201, "application/json", "{\"url\":\"http://localhost" + item + "\"}");
			}
		} else if (host.equals("min.us")) {
			if (!ISSUED.contains(fields.get("editor_id"))) {
				StubServer.reply(exchange, 403, "application/json", "{\"error\":\"Unknown gallery\"}");
			} else {
				String id = next();
				keep("i.min.us/i" + id + fields.get("filename").replaceFirst("^[^.]*", ""), file);
				StubServer.reply(exchange, 200, "application/json", "{\"id\":\"" + id + "\"}");
			}
		} else {
			for (String[] service : SERVICES) {
				if (!(host + path).equals(service[0]))
					continue;
				String[] credential = service[1].split(":");
				// OAuth Echo passes when the X-Auth-Service-Provider header is present and the
				// token was issued, with no call to that provider, unlike OAuth Echo services,
				// which verify the credentials there; "key" services take any non-empty key.
				boolean allowed = credential[0].equals("key") ? fields.getOrDefault("key", "").length() > 0
						: credential[0].equals("echo") ? exchange.getRequestHeaders().containsKey("X-Auth-Service-Provider") && StubServer.issued(credential[1], token)
						: StubServer.issued(credential[1], credential[0].equals("oauth") ? token : fields.get(credential[0]));
				if (!allowed) {
					StubServer.reply(exchange, 401, "text/plain", "Could not authenticate you.");
				} else if (file == null) {
					StubServer.reply(exchange, 400, "text/plain", "No file received.");
				} else {
					String id = next();
					String url = keep(host.equals("s1.ifile.it") ? "ifile.it/" + id + "/" + file[0] : host + "/f/" + id + "/" + file[0], file);
					StubServer.reply(exchange, 200, service[2].startsWith("{") ? "application/json" : "text/xml",
							service[2].replace("{id}", id).replace("{url}", link(url)).replace("{name}", file[0]));
				}
				return;
			}
			StubServer.reply(exchange, 404, "text/plain", "No upload at " + host + path);
		}
	}

	/** Keeps the file (name, type, bytes) at url and returns url. */
	private static String keep(String url, String[] file) {
		FILES.put(url, file[2].getBytes(StandardCharsets.ISO_8859_1));
		TYPES.put(url, file[1]);
		return url;
	}

	/** The link to a kept file: "http://" and its URL, with the file name percent-encoded. */
	private static String link(String url) {
		int name = url.lastIndexOf('/') + 1;
		return "http://" + url.substring(0, name) + URLEncoder.encode(url.substring(name), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String next() {
		return Integer.toString(counter.getAndIncrement(), 36);
	}

	private static String issue() {
		String token = StubServer.newToken();
		ISSUED.add(token);
		return token;
	}

	/** Whether the request's HTTP Basic authorisation names one of the accounts ("user:password"); else asks for it. */
	static boolean basicUser(HttpExchange exchange, Set<String> accounts) throws IOException {
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (auth.startsWith("Basic ") && accounts.contains(new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8)))
			return true;
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Application\"");
		StubServer.reply(exchange, 401, "text/plain", "HTTP Basic: Access denied.");
		return false;
	}

	/**
	 * Puts the text parts of a multipart body into fields and returns its file part as { name, type,
	 * bytes as ISO-8859-1 }; any other body is the file itself, named "upload".
	 */
	private static String[] parse(HttpExchange exchange, Map<String, String> fields) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(StubServer.body(exchange), StandardCharsets.ISO_8859_1);
		if (!type.startsWith("multipart/"))
			return body.isEmpty() || type.startsWith("application/x-www-form-urlencoded") ? null : new String[] { "upload", type, body };
		String delimiter = "--" + type.replaceFirst(".*boundary=([^;]+).*", "$1");
		String[] file = null;
		for (String part : body.split(Pattern.quote("\r\n" + delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String data = part.substring(split + 4);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			Matcher partType = Pattern.compile("(?i)Content-Type:\\s*([^;\\r\\n]+)").matcher(head);
			if (filename.find())
				file = new String[] { filename.group(1), partType.find() ? partType.group(1) : "application/octet-stream", data };
			else if (name.find())
				fields.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return file;
	}
}
