/*
 * One static call picks a branch by exact service name, builds that service's request, reads the
 * whole answer through the get or execute helpers and turns it into a ShortenResult. Each branch
 * checks the service's own error form first, then urlResult accepts only text starting with http.
 * No exception leaves shorten: connection errors and anything else, such as unparseable JSON or a
 * null argument, become failure results that name the service.
 */
package unnamed;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a long URL to a shortening service and reads the short URL from its answer. Song search
 * (tinysong.com) and TwitLonger go through here too.
 */
public class UrlShortener {

	private static final String LOG_TAG = "URLy_UrlShortener";

	private static final String BITLY_LOGIN = "YOUR_BITLY_LOGIN";

	private static final String BITLY_API_KEY = "YOUR_BITLY_API_KEY";

	private static final String TINYSONG_API_KEY = "YOUR_TINYSONG_API_KEY";

	private static final String TWITLONGER_APPLICATION = "urly";

	private static final String TWITLONGER_API_KEY = "YOUR_TWITLONGER_API_KEY";

	/**
	 * Exact, case-sensitive names of the four branches of shorten that send customUrl. A null
	 * service throws NullPointerException.
	 */
	public static boolean supportsCustomUrl(String service) {
		return service.equals("kcy.me") || service.equals("Yourls") || service.equals("ShURLy")
				|| service.equals("CloudApp");
	}

	/**
	 * apiUsername and apiKey hold the service's own settings as ShorteningProgress reads them;
	 * for TwitLonger, longUrl is the message and password the Twitter name.
	 */
	public static ShortenResult shorten(String longUrl, String customUrl, String service, String apiUsername,
			String apiKey, boolean hasCredentials, String password, String userAgent) {
		// The service comparisons sit inside the try, so a null service also ends as a failure
		// result.
		try {
			// bit.ly and j.mp share one request, with the service name passed as the domain the
			// link is issued on.
			if (service.equals("bit.ly") || service.equals("j.mp")) {
				JSONObject json = new JSONObject(get("http://api.bitly.com/v3/shorten?format=json&login="
						+ encode(BITLY_LOGIN) + "&apiKey=" + encode(BITLY_API_KEY) + "&domain=" + service
						+ "&longUrl=" + encode(longUrl), userAgent).body);
				// Errors are read from status_code in the JSON body, not from the HTTP status;
				// e.g. status_code 500 with status_txt X gives 'bit.ly: X'.
				if (json.optInt("status_code") != 200) {
					return ShortenResult.failure(service + ": " + json.optString("status_txt"));
				}
				return urlResult(service, json.getJSONObject("data").optString("url"));
			}
			if (service.equals("goo.gl")) {
				HttpPost post = new HttpPost("https://www.googleapis.com/urlshortener/v1/url");
				post.setHeader("Content-Type", "application/json");
				post.setEntity(new StringEntity(new JSONObject().put("longUrl", longUrl).toString(), "UTF-8"));
				// Without credentials the post goes out as built. With them, the googl consumer
				// made from apiUsername and apiKey is applied to it first.
				if (hasCredentials) {
					OAuthEndpoints.consumerFor("googl", apiUsername, apiKey).initialize(post);
				}
				JSONObject json = new JSONObject(execute(new DefaultHttpClient(), post, userAgent).body);
				if (json.has("error")) {
					return ShortenResult.failure("goo.gl: " + json.getJSONObject("error").optString("message"));
				}
				return urlResult(service, json.optString("id"));
			}
			if (service.equals("kcy.me")) {
				// customUrl is always sent here, empty or not. This branch, fwd4.me and ShURLy
				// read their plain-text answer through plainResult.
				return plainResult(service, get("http://kcy.me/api/?username=" + encode(apiUsername) + "&key="
						+ encode(apiKey) + "&custom=" + encode(customUrl) + "&url=" + encode(longUrl), userAgent));
			}
			if (service.equals("fwd4.me")) {
				return plainResult(service, get("http://fwd4.me/api/?key=" + encode(apiKey) + "&url="
						+ encode(longUrl), userAgent));
			}
			if (service.equals("ShURLy")) {
				// Here, and for Yourls, apiUsername is used as the server's base address, not as a
				// user name.
				return plainResult(service, get(WebUtils.ensureHttpPrefix(apiUsername) + "/api/?custom="
						+ encode(customUrl) + "&password=" + encode(password) + "&url=" + encode(longUrl), userAgent));
			}
			if (service.equals("Yourls")) {
				JSONObject json = new JSONObject(get(WebUtils.ensureHttpPrefix(apiUsername)
						+ "/yourls-api.php?action=shorturl&format=json&signature=" + encode(apiKey) + "&keyword="
						+ encode(customUrl) + "&url=" + encode(longUrl), userAgent).body);
				// Any status other than success fails with the server's message text.
				if (!json.optString("status").equals("success")) {
					return ShortenResult.failure("Yourls: " + json.optString("message"));
				}
				return urlResult(service, json.optString("shorturl"));
			}
			if (service.equals("CloudApp")) {
				DefaultHttpClient client = new DefaultHttpClient();
				// The account name and password are offered for any host and realm. A 401 answer
				// is reported below as a wrong sign-in.
				client.getCredentialsProvider().setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(apiUsername, apiKey));
				HttpPost post = new HttpPost("http://my.cl.ly/items");
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-Type", "application/json");
				JSONObject item = new JSONObject().put("redirect_url", longUrl);
				// The name is sent only for a nonempty customUrl.
				if (customUrl.length() > 0) {
					item.put("name", customUrl);
				}
				post.setEntity(new StringEntity(new JSONObject().put("item", item).toString(), "UTF-8"));
				HttpResult result = execute(client, post, userAgent);
				// Only 401 is singled out. For other errors a non-JSON body fails in parsing and
				// ends as an unexpected-answer failure.
				if (result.status != null && result.status.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					return ShortenResult.failure("CloudApp: wrong E-Mail address or password.");
				}
				return urlResult(service, new JSONObject(result.body).optString("url"));
			}
			if (service.equals("tinysong.com")) {
				// longUrl carries the search words here, and at most 10 songs are asked for.
				String songs = get("http://tinysong.com/s/" + encode(longUrl) + "?format=json&limit=10&key="
						+ encode(TINYSONG_API_KEY), userAgent).body.trim();
				// A JSON array means songs were found; any other text is passed on as the error.
				if (!songs.startsWith("[")) {
					return ShortenResult.failure("tinysong.com: " + songs);
				}
				// The song list goes straight into a successful result, skipping urlResult's http
				// check.
				return new ShortenResult(true, songs, "");
			}
			if (service.equals("TwitLonger")) {
				ArrayList<NameValuePair> form = new ArrayList<NameValuePair>(4);
				form.add(new BasicNameValuePair("application", TWITLONGER_APPLICATION));
				form.add(new BasicNameValuePair("api_key", TWITLONGER_API_KEY));
				form.add(new BasicNameValuePair("username", password));
				form.add(new BasicNameValuePair("message", longUrl));
				HttpPost post = new HttpPost("http://www.twitlonger.com/api_post");
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				String xml = execute(new DefaultHttpClient(), post, userAgent).body;
				// An empty error text is taken as success, and the link is then checked by
				// urlResult as for the other services.
				String error = WebUtils.extractXmlText(xml, "error");
				if (error.length() > 0) {
					return ShortenResult.failure("TwitLonger: " + error);
				}
				ShortenResult result = urlResult(service, WebUtils.extractXmlText(xml, "link"));
				// The shortened message goes back in errorMessage, as URLyMain reads it
				if (result.success) {
					result.errorMessage = WebUtils.extractXmlText(xml, "content");
				}
				return result;
			}
			return ShortenResult.failure("Unknown shortening service: " + service);
		} catch (IOException e) {
			return ShortenResult.failure("Could not connect to " + service + ": " + e.getMessage());
		} catch (Exception e) {
			return ShortenResult.failure("Unexpected answer from " + service + ": " + e.getMessage());
		}
	}

	/**
	 * Form encoding in UTF-8 turns spaces into '+'. A null value throws NullPointerException,
	 * which shorten turns into a failure.
	 */
	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static HttpResult get(String url, String userAgent) throws IOException {
		// GET requests set the user agent through WebUtils.httpGetWithUserAgent. Posts go through
		// execute below, which sets the header itself.
		return WebUtils.readResponseDelayed(WebUtils.httpGetWithUserAgent(url, null, userAgent), 0, LOG_TAG);
	}

	private static HttpResult execute(DefaultHttpClient client, HttpUriRequest request, String userAgent)
			throws IOException {
		// An empty user agent leaves the client's default header in place; a null one throws
		// NullPointerException.
		if (userAgent.length() > 0) {
			request.setHeader("User-Agent", userAgent);
		}
		return WebUtils.readResponseDelayed(client.execute(request), 0, LOG_TAG);
	}

	private static ShortenResult urlResult(String service, String shortUrl) {
		// Both http and https pass; e.g. an empty body or an error text such as 'bad key' gives
		// 'kcy.me returned no short URL.'.
		if (shortUrl == null || !shortUrl.startsWith("http")) {
			return ShortenResult.failure(service + " returned no short URL.");
		}
		return ShortenResult.successOf(shortUrl);
	}

	/**
	 * For the services that answer with the short URL alone, or with an error status and the
	 * reason in words.
	 */
	private static ShortenResult plainResult(String service, HttpResult result) {
		String text = result.body.trim();
		// Reporting the text needs both a status of at least 400 and some text. E.g. 403 with body
		// 'bad key' gives 'fwd4.me: bad key', while 403 with an empty body fails in urlResult
		// instead.
		if (result.status != null && result.status.getStatusCode() >= 400 && text.length() > 0) {
			return ShortenResult.failure(service + ": " + text);
		}
		return urlResult(service, text);
	}
}
