/*
 * Runs one file upload. onCreate reads the intent's stream, name, type, length and message,
 * prepares the progress texts, and starts a FileUploadThread with this activity. Each static
 * upload method drives one service through shared helpers: postFile builds a multipart body that
 * reports its progress, send adds headers, signing and stored credentials and executes the
 * request, and readUrl or checked turn the answer into a ShortenResult. Progress reaches the UI as
 * handler messages, and the result is stored with setUploadResult. processResult then returns the
 * result as the activity result and finishes.
 */
package com.talnorel.apps.urly;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import unnamed.FileUploadThread;
import unnamed.HttpRequestInitializer;
import unnamed.HttpResult;
import unnamed.OAuthConsumerKeys;
import unnamed.OAuthEndpoints;
import unnamed.ProgressOutputStream;
import unnamed.ShortenResult;
import unnamed.SizedInputStreamBody;
import unnamed.UploadProgressEntity;
import unnamed.UploadProgressHandler;
import unnamed.UploadProgressReporter;
import unnamed.UploadResultProcessor;
import unnamed.WebUtils;

/**
 * Uploads the file UploadTask prepared to the selected service on a FileUploadThread, shows the
 * progress, and returns success, status (the file's URL, or the error) and statusReason.
 */
public class FileUpload extends Activity {

	private static final String TAG = "URLy_ImageUpload";
	/**
	 * This is the Twitter credentials check that OAuth Echo signs, and it is also sent as
	 * X-Auth-Service-Provider.
	 */
	private static final String TWITTER_VERIFY_URL = "https://api.twitter.com/1/account/verify_credentials.json";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * onCreate makes this an UploadProgressHandler. postFile and uploadPlixi send it what=0 with
	 * the total length in arg2, and sendStatusMessage sends what=2 with a text.
	 */
	public Handler handler;
	public Runnable uiTask;
	private ProgressBar progressBar;
	private TextView statusView;
	/**
	 * Starts at 0 and is written and read only through setTotalContentLength and
	 * getTotalContentLength.
	 */
	private int totalContentLength = 0;
	private SharedPreferences preferences;
	private String selectedService;
	private String filename;
	private String mimeType;
	private String uploadMessage;
	/**
	 * The file's byte count, or -1 when unknown; onCreate turns 0 and negative values into -1.
	 */
	private long streamLength;
	private Uri streamUri;
	private boolean videoUpload;
	private String preparingText;
	private String transferringText;
	private String processingText;
	private String sizeText;
	/**
	 * Stays null until setUploadResult is called; if it is still null, processResult reports a
	 * failure that names the service.
	 */
	private ShortenResult uploadResult;
	/**
	 * Only uploadCloudApp sets this. From then on, every send on this activity adds it for any
	 * auth scope.
	 */
	private UsernamePasswordCredentials credentials;
	/**
	 * Only uploadGallery3 sets this from its preference, and send passes it to
	 * WebUtils.createHttpClientWithSsl for every later request.
	 */
	private boolean acceptAnyCert = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		selectedService = intent.getStringExtra("selectedService");
		filename = intent.getStringExtra("filename");
		videoUpload = intent.getBooleanExtra("videoUpload", false);
		// The -1 default marks the length as unknown.
		streamLength = intent.getLongExtra("streamLength", -1);
		// UploadTask names the file it means in fullFilePath; a content Uri with no path comes as the stream
		String fullFilePath = intent.getStringExtra("fullFilePath");
		// A file Uri made from the path can be opened by getContentResolver().openInputStream in
		// postFile, just like a content Uri.
		streamUri = fullFilePath != null && fullFilePath.length() > 0 ? Uri.fromFile(new File(fullFilePath))
				: (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		mimeType = intent.getType();
		uploadMessage = intent.getStringExtra("uploadMessage");
		// With no name given, the Uri's last path segment is used; for example, a path ending in
		// /DCIM/a.jpg gives a.jpg.
		if (filename == null || filename.length() == 0) {
			filename = streamUri.getLastPathSegment();
		}
		// A zero length also counts as unknown, so sizeText shows "?" and the file part is given
		// -1.
		if (streamLength <= 0) {
			streamLength = -1;
		}
		setTitle(getString(R.string.upload_title) + " " + selectedService);
		progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);
		statusView = (TextView) findViewById(R.id.uploadProgressText);
		preparingText = getString(R.string.upload_preparing);
		transferringText = getString(R.string.upload_transferring);
		processingText = getString(R.string.upload_processing);
		sizeText = getString(R.string.upload_size) + " " + (streamLength > 0 ? WebUtils.formatSize(streamLength) : "?");
		// Both must exist before the thread starts, because postFile sends to handler from that
		// thread.
		handler = new UploadProgressHandler(this);
		uiTask = new UploadResultProcessor(this);
		// The upload runs off the UI thread, and onCreate returns right away.
		new FileUploadThread(this).start();
	}

	/**
	 * A missing setting reads as an empty string, so callers test length() rather than null.
	 */
	private String pref(int key) {
		return preferences.getString(getString(key), "");
	}

	/**
	 * Sends the request, signed or with the stored credentials when given; a failure comes back as
	 * an error result holding the exception's text.
	 */
	private HttpResult send(HttpUriRequest request, Map<String, String> headers, HttpRequestInitializer signer) {
		try {
			// Extra headers go on the request before the signer runs.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					request.addHeader(header.getKey(), header.getValue());
				}
			}
			if (signer != null) {
				signer.initialize(request);
			}
			// A new client is made for each request, from that request's URL and the current
			// acceptAnyCert.
			DefaultHttpClient client = (DefaultHttpClient) WebUtils.createHttpClientWithSsl(request.getURI().toString(), acceptAnyCert, true);
			if (credentials != null) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);
			}
			return WebUtils.readResponseWithCharset(client.execute(request), 0, TAG, true);
		} catch (Exception e) {
			return new HttpResult(e.toString(), null, true);
		}
	}

	/**
	 * Posts the file as the form field fileField with the name/value pairs in fields (null values
	 * are left out) through UploadProgressEntity, so the progress bar follows the transfer.
	 */
	private HttpResult postFile(String url, String fileField, String[] fields, Map<String, String> headers, HttpRequestInitializer signer) {
		try {
			UploadProgressEntity entity = new UploadProgressEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8, new UploadProgressReporter(this));
			// fields holds flat name/value pairs. For example, {"key","abc","album_id",null} adds
			// only key=abc. The i + 1 bound skips a trailing name that has no value.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					entity.addPart(new FormBodyPart(fields[i], new StringBody(fields[i + 1], UTF8)));
				}
			}
			// The file part is added after all the text fields, and its stream is opened here.
			entity.addPart(new FormBodyPart(fileField, new SizedInputStreamBody(getContentResolver().openInputStream(streamUri), mimeType, filename, streamLength)));
			// Message what=0 passes the whole body length, cast to int, in arg2, so the handler
			// knows the total before any bytes are sent.
			handler.sendMessage(handler.obtainMessage(0, 0, (int) entity.getContentLength()));
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			return send(post, headers, signer);
		} catch (Exception e) {
			return new HttpResult(e.toString(), null, true);
		}
	}

	private HttpResult get(String url, Map<String, String> headers) {
		return send(new HttpGet(url), headers, null);
	}

	/**
	 * Success with url when the service answered 2xx and a URL was found, else the error in words.
	 */
	private static ShortenResult checked(HttpResult answer, String url) {
		// Success needs no transport error, a status below 300 and a non-empty url. For example, a
		// 201 with a URL found succeeds, but a 200 where no URL was found fails.
		if (!answer.error && answer.status.getStatusCode() < 300 && url != null && url.length() > 0) {
			return ShortenResult.successOf(url);
		}
		// The body is cut to 300 characters. A long 404 page gives "404 Not Found: " followed by
		// its first 300 characters, trimmed.
		String body = answer.body.length() > 300 ? answer.body.substring(0, 300) : answer.body;
		// With no status, because the request failed before any answer, the message is the body
		// alone, which send fills with the exception text.
		return ShortenResult.failure(answer.status == null ? body
				: answer.status.getStatusCode() + " " + answer.status.getReasonPhrase() + ": " + body.trim());
	}

	/**
	 * The value under key in a JSON answer (at any depth) or the text of the element key in an
	 * XML answer.
	 */
	private static String valueOf(String answer, String key) {
		// Only a body that starts with { after trimming is parsed as JSON. Anything else, a JSON
		// array included, goes to the XML extractor.
		if (answer.trim().startsWith("{")) {
			try {
				return jsonValue(new JSONObject(answer), key);
			} catch (Exception e) {
				return "";
			}
		}
		return WebUtils.extractXmlText(answer, key);
	}

	/**
	 * This is a depth-first search. At each level, a string value under the key wins; otherwise
	 * the first nested object that has it wins, in the JSONObject's key order. Arrays and
	 * non-string values give an empty string. For example, {"upload":{"links":{"original":"u"}}}
	 * with the key original gives u.
	 */
	private static String jsonValue(Object json, String key) {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			if (object.opt(key) instanceof String) {
				return object.optString(key);
			}
			for (Iterator<?> keys = object.keys(); keys.hasNext();) {
				String found = jsonValue(object.opt((String) keys.next()), key);
				if (found.length() > 0) {
					return found;
				}
			}
		}
		return "";
	}

	/**
	 * An error answer is not parsed, so checked builds the error text from it instead.
	 */
	private static ShortenResult readUrl(HttpResult answer, String key) {
		return checked(answer, answer.error ? "" : valueOf(answer.body, key));
	}

	/**
	 * OAuth Echo: the Twitter image hosts are handed a Twitter credentials check, signed for the
	 * user, to make themselves.
	 */
	private Map<String, String> twitterEcho() throws IOException {
		// The check request is signed here but never executed. The host receives only its
		// Authorization header.
		HttpGet verify = new HttpGet(TWITTER_VERIFY_URL);
		// The Authorization header read below is the one this signing puts on the request.
		signer("twitter", R.string.P_twitterOAuthToken, R.string.P_twitterOAuthSecret).initialize(verify);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Auth-Service-Provider", TWITTER_VERIFY_URL);
		headers.put("X-Verify-Credentials-Authorization", verify.getFirstHeader("Authorization").getValue());
		return headers;
	}

	/**
	 * An IOException while making the Echo headers becomes a failure result; errors from postFile
	 * already come back as error results.
	 */
	private ShortenResult uploadEcho(String url, String fileField, String urlKey, String... fields) {
		try {
			return readUrl(postFile(url, fileField, fields, twitterEcho(), null), urlKey);
		} catch (IOException e) {
			return ShortenResult.failure(e.toString());
		}
	}

	/**
	 * Builds the OAuth signer for a service from the user's stored token and secret, which are
	 * read by resource id.
	 */
	private OAuthConsumerKeys signer(String service, int token, int secret) {
		return OAuthEndpoints.consumerFor(service, pref(token), pref(secret));
	}

	/**
	 * The dot is kept: "photo.jpg" gives ".jpg", "a.tar.gz" gives ".gz", and a name with no dot
	 * gives an empty string.
	 */
	private String extension() {
		return filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
	}

	public static ShortenResult uploadImageShack(FileUpload upload) {
		// This sends no headers and no signer, and the link is read from image_link.
		return readUrl(upload.postFile("http://www.imageshack.us/upload_api.php", "fileupload",
				new String[] { "key", "YOUR_IMAGESHACK_API_KEY" }, null, null), "image_link");
	}

	/**
	 * The file goes to the chosen folder; its link is the public one of the user's Public folder.
	 */
	public static ShortenResult uploadDropbox(FileUpload upload) {
		// Uri.encode keeps the slashes of a folder such as /Public/pics, so it stays a path.
		String folder = upload.pref(R.string.P_dropboxFolderURL);
		ShortenResult result = readUrl(upload.postFile("https://api-content.dropbox.com/0/files/dropbox"
				+ Uri.encode(folder, "/") + "?file=" + Uri.encode(upload.filename), "file", new String[0], null,
				upload.signer("dropbox", R.string.P_dropboxOAuthToken, R.string.P_dropboxOAuthSecret)), "result");
		// The link is rebuilt from the user id, the folder with a leading /Public removed, and the
		// file name. For example, folder /Public/pics, uid 42 and a.jpg give the path
		// /u/42/pics/a.jpg.
		if (result.success) {
			result.shortUrl = "http://dl.dropbox.com/u/" + upload.pref(R.string.P_dropboxUID)
					+ Uri.encode(folder.replaceFirst("^/Public", ""), "/") + "/" + Uri.encode(upload.filename);
		}
		return result;
	}

	public static ShortenResult uploadBox(FileUpload upload) {
		String folder = upload.pref(R.string.P_boxFolderID);
		// The auth token is part of the path, an empty folder setting means folder 0, and share=1
		// is sent with the file.
		HttpResult answer = upload.postFile("https://upload.box.net/api/1.0/upload/" + upload.pref(R.string.P_boxAuthToken)
				+ "/" + (folder.length() > 0 ? folder : "0"), "new_file1", new String[] { "share", "1" }, null, null);
		// The link is the file element's public_name under the shared path; an empty or missing
		// name counts as failure.
		String publicName = answer.error ? "" : WebUtils.extractXmlValue(answer.body, "file", "public_name");
		return checked(answer, publicName != null && publicName.length() > 0 ? "http://www.box.net/shared/" + publicName : "");
	}

	/**
	 * The account's upload form names where the file goes; sending it there redirects to the new item.
	 */
	public static ShortenResult uploadCloudApp(FileUpload upload) {
		// These credentials are activity-wide, so both the form request and the upload below are
		// sent with them.
		upload.credentials = new UsernamePasswordCredentials(upload.pref(R.string.P_cloudApp_mail), upload.pref(R.string.P_cloudApp_password));
		// The first request fetches a JSON form, where url is the address to post to and params
		// holds the fields to send with the file.
		HttpResult answer = upload.get("http://my.cl.ly/items/new", null);
		String s3Url = answer.error ? "" : valueOf(answer.body, "url");
		// With no url, checked reports the form request's status or error.
		if (s3Url.length() == 0) {
			return checked(answer, "");
		}
		try {
			JSONObject params = new JSONObject(answer.body).getJSONObject("params");
			// params becomes the flat array that postFile expects; for example, {"a":"1","b":"2"}
			// gives {"a","1","b","2"}, in key iteration order.
			String[] fields = new String[params.length() * 2];
			int i = 0;
			for (Iterator<?> keys = params.keys(); keys.hasNext(); i += 2) {
				fields[i] = (String) keys.next();
				fields[i + 1] = params.getString(fields[i]);
			}
			return readUrl(upload.postFile(s3Url, "file", fields, null, null), "url");
		} catch (Exception e) {
			return ShortenResult.failure(e.toString());
		}
	}

	public static ShortenResult uploadTwitpic(FileUpload upload) {
		// A null uploadMessage is left out of the form by postFile.
		return upload.uploadEcho("http://api.twitpic.com/2/upload.json", "media", "url",
				"key", "YOUR_TWITPIC_API_KEY", "message", upload.uploadMessage);
	}

	public static ShortenResult uploadImgur(FileUpload upload) {
		String album = upload.pref(R.string.P_imgurAlbumID);
		// An empty album setting maps to null, so album_id is left out of the form.
		return readUrl(upload.postFile("http://api.imgur.com/2/account/images.json", "image",
				new String[] { "caption", upload.uploadMessage, "album_id", album.length() > 0 ? album : null }, null,
				upload.signer("imgur", R.string.P_imgurOAuthToken, R.string.P_imgurOAuthSecret)), "original");
	}

	public static ShortenResult uploadPicplz(FileUpload upload) {
		// The token goes as a form field instead of a signed request.
		return readUrl(upload.postFile("https://api.picplz.com/api/v2/upload.json", "image",
				new String[] { "oauth_token", upload.pref(R.string.P_picplzOAuthToken), "caption", upload.uploadMessage }, null, null), "url");
	}

	public static ShortenResult uploadYfrog(FileUpload upload) {
		// The link is read from mediaurl.
		return upload.uploadEcho("http://yfrog.com/api/xauth_upload", "media", "mediaurl", "key", "YOUR_YFROG_API_KEY");
	}

	/**
	 * Posts to the album that the preferences name, then reads the new item for its public file URL.
	 */
	public static ShortenResult uploadGallery3(FileUpload upload) {
		// This turns acceptAnyCert on or off for this request and every later request of the
		// activity.
		upload.acceptAnyCert = upload.preferences.getBoolean(upload.getString(R.string.P_gallery3AcceptAnyCert), false);
		Map<String, String> headers = new HashMap<String, String>();
		String httpUser = upload.pref(R.string.P_gallery3HttpUser);
		// Basic auth is added as a header only when a user name is set; the same map serves both
		// requests.
		if (httpUser.length() > 0) {
			headers.put("Authorization", BasicScheme.authenticate(new UsernamePasswordCredentials(httpUser, upload.pref(R.string.P_gallery3HttpPW)), "UTF-8", false).getValue());
		}
		headers.put("X-Gallery-Request-Key", upload.pref(R.string.P_gallery3_apikey));
		String entity;
		try {
			// The entity field is JSON text. A video upload is typed movie and anything else
			// photo, and a null message becomes an empty description.
			entity = new JSONObject().put("type", upload.videoUpload ? "movie" : "photo").put("name", upload.filename)
					.put("title", upload.filename).put("description", upload.uploadMessage == null ? "" : upload.uploadMessage).toString();
		} catch (Exception e) {
			return ShortenResult.failure(e.toString());
		}
		HttpResult answer = upload.postFile(upload.pref(R.string.P_gallery3AlbumURL), "file", new String[] { "entity", entity }, headers, null);
		// The post answers with the new item's url, which is fetched with the same headers to read
		// file_url_public.
		String itemUrl = answer.error ? "" : valueOf(answer.body, "url");
		if (itemUrl.length() == 0) {
			return checked(answer, "");
		}
		return readUrl(upload.get(itemUrl, headers), "file_url_public");
	}

	public static ShortenResult uploadTwitrPix(FileUpload upload) {
		return upload.uploadEcho("http://api.twitrpix.com/2/upload.json", "media", "url",
				"api_key", "YOUR_TWITRPIX_API_KEY", "message", upload.uploadMessage);
	}

	public static ShortenResult uploadMobypicture(FileUpload upload) {
		return upload.uploadEcho("https://api.mobypicture.com/2.0/upload.xml", "media", "mediaurl",
				"key", "YOUR_MOBYPICTURE_API_KEY", "message", upload.uploadMessage);
	}

	public static ShortenResult uploadTwitgoo(FileUpload upload) {
		// format=xml is sent, and valueOf reads any answer that does not start with { as XML.
		return upload.uploadEcho("http://twitgoo.com/api/upload", "media", "mediaurl", "message", upload.uploadMessage, "format", "xml");
	}

	public static ShortenResult uploadImgly(FileUpload upload) {
		return upload.uploadEcho("http://img.ly/api/2/upload.json", "media", "url", "message", upload.uploadMessage);
	}

	public static ShortenResult uploadTwiplNet(FileUpload upload) {
		return upload.uploadEcho("http://api.twipl.net/2/upload.xml", "media", "mediaurl", "message", upload.uploadMessage);
	}

	public static ShortenResult uploadPikchur(FileUpload upload) {
		// This service takes the file in the field dataAPIimage.
		return upload.uploadEcho("https://api.pikchur.com/simple/upload", "dataAPIimage", "mediaurl",
				"api_key", "YOUR_PIKCHUR_API_KEY", "message", upload.uploadMessage);
	}

	/**
	 * Plixi takes the file as the whole request body, sent in chunks as it is read.
	 */
	public static ShortenResult uploadPlixi(final FileUpload upload, InputStream in) {
		final UploadProgressReporter reporter = new UploadProgressReporter(upload);
		// The given stream is sent as it is, declared with streamLength, which is -1 when unknown.
		InputStreamEntity entity = new InputStreamEntity(in, upload.streamLength) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				// Wrapping the output in ProgressOutputStream reports every write to the reporter,
				// measured against streamLength.
				super.writeTo(new ProgressOutputStream(out, reporter, upload.streamLength));
			}
		};
		entity.setContentType(upload.mimeType);
		// Chunked encoding sends the body without a fixed Content-Length header.
		entity.setChunked(true);
		// The total shown is streamLength cast to int, so it is -1 when the size is unknown.
		upload.handler.sendMessage(upload.handler.obtainMessage(0, 0, (int) upload.streamLength));
		try {
			// The API key and MIME type are added to the same map as the Echo headers.
			Map<String, String> headers = upload.twitterEcho();
			headers.put("TPAPIKEY", "YOUR_PLIXI_API_KEY");
			headers.put("TPMIMETYPE", upload.mimeType);
			HttpPost post = new HttpPost("http://api.plixi.com/api/tpapi.svc/upload2");
			post.setEntity(entity);
			return readUrl(upload.send(post, headers, null), "MediaUrl");
		} catch (IOException e) {
			return ShortenResult.failure(e.toString());
		}
	}

	/**
	 * ifile.it names the server to send the file to; the file's link is made from the key it answers.
	 */
	public static ShortenResult uploadIfile(FileUpload upload) {
		// The first request asks for a server, and its upload_url is where the file is posted.
		HttpResult answer = upload.get("http://ifile.it/api-fetch_upload_url.api", null);
		String uploadUrl = answer.error ? "" : valueOf(answer.body, "upload_url");
		if (uploadUrl.length() == 0) {
			return checked(answer, "");
		}
		// The user's API key goes in the akey field.
		answer = upload.postFile(uploadUrl, "Filedata", new String[] { "akey", upload.pref(R.string.P_ifileit_apikey) }, null, null);
		String ukey = answer.error ? "" : valueOf(answer.body, "ukey");
		// The link is the ukey followed by the encoded file name; for example, ukey abc and "my
		// file.jpg" give /abc/my%20file.jpg.
		return checked(answer, ukey.length() > 0 ? "http://ifile.it/" + ukey + "/" + Uri.encode(upload.filename) : "");
	}

	public static ShortenResult uploadPosterous(FileUpload upload) {
		return upload.uploadEcho("http://posterous.com/api2/upload.json", "media", "url", "message", upload.uploadMessage);
	}

	/**
	 * min.us keeps the file in a new gallery; its link is made from the item id it answers.
	 */
	public static ShortenResult uploadMinUs(FileUpload upload) {
		// The new gallery's answer gives editor_id and key, and the upload call needs both.
		HttpResult answer = upload.get("http://min.us/api/CreateGallery", null);
		String editorId = answer.error ? "" : valueOf(answer.body, "editor_id");
		if (editorId.length() == 0) {
			return checked(answer, "");
		}
		// key is read from the gallery answer, which answer still holds here.
		answer = upload.postFile("http://min.us/api/UploadItem?editor_id=" + editorId + "&key=" + valueOf(answer.body, "key")
				+ "&filename=" + Uri.encode(upload.filename), "file", new String[0], null, null);
		String id = answer.error ? "" : valueOf(answer.body, "id");
		// The link is "i" + id + extension; for example, id abc and a.png give /iabc.png on
		// i.min.us.
		return checked(answer, id.length() > 0 ? "http://i.min.us/i" + id + upload.extension() : "");
	}

	public static ShortenResult uploadTwicLi(FileUpload upload) {
		return upload.uploadEcho("http://twic.li/api/upload.json", "media", "url", "message", upload.uploadMessage);
	}

	/**
	 * Returns the result to URLyMain (request code 3) and closes.
	 */
	public static void processResult(FileUpload upload) {
		ShortenResult result = upload.uploadResult;
		if (result == null) {
			result = ShortenResult.failure(upload.getString(R.string.upload_failed, upload.selectedService));
		}
		Intent data = new Intent();
		data.putExtra("success", result.success);
		// On success, status is the link. On failure, it is the error text, which statusReason
		// then repeats.
		data.putExtra("status", result.success ? result.shortUrl : result.errorMessage);
		data.putExtra("statusReason", result.success ? upload.getString(R.string.upload_done, upload.selectedService) : result.errorMessage);
		// RESULT_OK is set on failure too, so the caller must read the success extra.
		upload.setResult(RESULT_OK, data);
		upload.finish();
	}

	public static void sendStatusMessage(FileUpload upload, String status) {
		// what=2 carries the text as obj.
		upload.handler.sendMessage(upload.handler.obtainMessage(2, status));
	}

	public static String getSelectedService(FileUpload upload) {
		return upload.selectedService;
	}

	public static void setUploadResult(FileUpload upload, ShortenResult result) {
		upload.uploadResult = result;
	}

	public static Uri getStreamUri(FileUpload upload) {
		return upload.streamUri;
	}

	public static ProgressBar getProgressBar(FileUpload upload) {
		return upload.progressBar;
	}

	public static TextView getStatusView(FileUpload upload) {
		return upload.statusView;
	}

	public static void setTotalContentLength(FileUpload upload, int value) {
		upload.totalContentLength = value;
	}

	public static int getTotalContentLength(FileUpload upload) {
		return upload.totalContentLength;
	}

	public static String getPreparingText(FileUpload upload) {
		return upload.preparingText;
	}

	public static String getTransferringText(FileUpload upload) {
		return upload.transferringText;
	}

	public static String getProcessingText(FileUpload upload) {
		return upload.processingText;
	}

	public static String getSizeText(FileUpload upload) {
		return upload.sizeText;
	}
}
