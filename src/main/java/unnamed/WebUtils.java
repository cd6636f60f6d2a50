/*
 * Static helpers for the app's network and storage code: building and running HttpClient GET and
 * POST requests, turning responses and streams into strings, scraping an HTML page title, pulling
 * one value out of an XML string, normalising URL prefixes, formatting sizes, and storing string
 * lists as '#'-joined preferences. Most helpers catch their exceptions and return an empty string,
 * null or a count instead, so callers check results rather than catch. The request builders create
 * a fresh client per call, and readResponse and its variants then read that response's body.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;

import com.talnorel.apps.urly.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Utility methods for HTTP, XML, preferences and file handling.
 */
public class WebUtils {

	private static final DecimalFormat sizeFormat = new DecimalFormat("0.0");
	
	/**
	 * Recursively deletes files under folder last modified more than daysToKeep days ago and
	 * returns how many deletes succeeded. A subfolder is emptied first and then tried itself,
	 * which succeeds only if it ended up empty. With daysToKeep 7 the cutoff is now minus 7 ×
	 * 86400000 ms. A null or non-directory folder returns 0; an exception stops the scan, is
	 * logged, and the count so far is returned.
	 */
	public static int clearOldFiles(File folder, int daysToKeep, String logTag) {
		int deletedFiles = 0;
		if(folder != null && folder.isDirectory()) {
			try {
				for(File f:folder.listFiles()) {
					if(f.isDirectory())
						deletedFiles += WebUtils.clearOldFiles(f, daysToKeep, logTag);
					// 0 days deletes every file
					if (daysToKeep==0 || f.lastModified() < (new Date().getTime() - daysToKeep*DateUtils.DAY_IN_MILLIS )) {
						if(f.delete())
							deletedFiles++;
					}
				}
			} catch (Exception e) { Log.e(logTag, "Failed to clean the cache, error " + e.getMessage()); }
		}
		return deletedFiles;
	}
	
	public static String readString(InputStream in) {
		return readStream(in, false, false, null);
	}

	/**
	 * Reads the whole stream into a String, decoding with preSetResponseCharset when non-empty,
	 * else UTF-8 if isUtf8, else the platform default. A null stream or any read or charset
	 * failure gives an empty string, because response is assigned only after the loop. The stream
	 * is not closed here.
	 */
	public static String readStream(InputStream in, boolean isUtf8, boolean checkTitle, String preSetResponseCharset) {
		if (in == null)
			return "";
		char[] buffer = new char[1000];
		String response = "";
		StringBuilder str = new StringBuilder(256);
		int charsRead;
		try {
			InputStreamReader reader;
			if(preSetResponseCharset != null && preSetResponseCharset.length() > 0)
				reader = new InputStreamReader(in, preSetResponseCharset);
			else if (isUtf8)
				reader = new InputStreamReader(in, "UTF-8");
			else
				reader = new InputStreamReader(in);
			// When looking for a title, stop once it was read or about 100000 characters are in
			while(!checkTitle || (str.length() < 100000 && str.indexOf("</title>") == -1)) {
				// Reads go in 1000-char chunks, so in title mode the text can pass 100000 by up to
				// 999 characters; the '</title>' check is case-sensitive.
				if((charsRead = reader.read(buffer)) < 0)
					break;
				str.append(buffer, 0, charsRead);
			}
			response = str.toString();
		} catch(Exception e) {
			return response;
		}
		return response;
	}
	
	
	/**
	 * Picks the largest unit that fits, with at most one decimal and a trailing space: 500 gives
	 * '500 Byte ', 1536 gives '1.5 KB ', 1048576 gives '1 MB '.
	 */
	public static String formatSize(Long size) {
		sizeFormat.setMaximumFractionDigits(1);
		sizeFormat.setMinimumFractionDigits(0);
		return size >= 1024*1024 ? sizeFormat.format((double)size/(1024*1024))+ " MB " 
				: (size >= 1024) ? sizeFormat.format((double)size/1024)+ " KB " : size + " Byte ";
	}
	
	
	public static String ensureHttpPrefix(String gatewayUrl) {
		if(gatewayUrl == null || gatewayUrl.equals(""))
			return "";
		if(!gatewayUrl.startsWith("http://") && !gatewayUrl.startsWith("https://"))
			gatewayUrl = "http://"+gatewayUrl;
		if(gatewayUrl.length() > 0 && gatewayUrl.endsWith("/"))
			gatewayUrl = gatewayUrl.substring(0, gatewayUrl.length()-1);
		return gatewayUrl;
	}
	
	/**
	 * extractXmlValue with no attribute, so the element text is returned.
	 */
	public static String extractXmlText(String xml, String targetTag) {
		return extractXmlValue(xml, targetTag, "");
	}

	/**
	 * Downloads a page and returns the text of its first title element with HTML entities decoded,
	 * or an empty string when the response is not text/html or any step fails. The charset from
	 * Content-Type is used when the platform supports it, otherwise UTF-8, and reading stops once
	 * the closing title tag arrives. An empty userAgentStr sends the literal 'none'.
	 */
	public static String fetchPageTitle(String url, String logTag, String userAgentStr) {
		String pageTitle = "";
		try {
			Log.i(logTag, "Fetching page title with User-Agent: "+userAgentStr);
			URL urlObj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)urlObj.openConnection();
			urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			if(userAgentStr.length() > 0)
				urlConnection.setRequestProperty("User-Agent", userAgentStr);
			else
				urlConnection.setRequestProperty("User-Agent", "none");
			InputStream in = urlConnection.getInputStream();
			
			String contentType = urlConnection.getContentType();
			// A missing Content-Type makes getContentType return null, which throws here and ends
			// in the catch with an empty title.
			if (!contentType.startsWith("text/html")) {
				urlConnection.disconnect();
				return "";
			}
			String responseCharset = "";
			if (contentType.contains("charset=")) {
				// For 'text/html; charset=ISO-8859-1' the group yields 'ISO-8859-1'; it stops at
				// the next semicolon and is trimmed.
				Pattern pattern = Pattern.compile("charset=([^;]*)");
				Matcher matcher = pattern.matcher(contentType);
				if (matcher.find())
					responseCharset = matcher.group(1).trim();
			}
			boolean isValidCharset = responseCharset.length() > 0 ? Charset.isSupported(responseCharset) : false;
		    String s = "";
			Pattern pattern = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			if (!isValidCharset)
				s = readStream(in, true, true, null );
			else
				s = readStream(in, true, true, responseCharset );
			in.close();
			urlConnection.disconnect();
			Matcher matcher = pattern.matcher(s);
			if (matcher.find()) {
				pageTitle = Html.fromHtml(matcher.group(1).trim()).toString();
			}
		} catch (Exception e) { Log.e(logTag, e.toString()); }
		return pageTitle;
	}

	/**
	 * Joins with '#' and no trailing separator: {a, b, c} gives 'a#b#c' and an empty array gives
	 * ''. splitHashListAll reverses this as long as no item is empty or contains '#'.
	 */
	public static String joinWithHash(String[] items) {
		StringBuilder sb = new StringBuilder(256);
		int len = items.length;
		if(len>0)
			sb.append(items[0]);
		for (int r=1;r<len;r++)
			sb.append("#"+items[r]);
		return sb.toString();
	}
	
	/**
	 * Unlike joinWithHash, a null or empty array yields the marker '[EMPTY]' rather than an empty
	 * string.
	 */
	public static String joinWithSeparator(String[] items, String separator) {
		if(items == null || items.length==0)
			return "[EMPTY]";
		StringBuffer sb = new StringBuffer();
		if(items.length > 0)
			sb.append(items[0]);
		for (int i=1; i<items.length; i++) {
			sb.append(separator);
			sb.append(items[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Returns null if the resource cannot be opened or lacks a gzip header, which GZIPInputStream
	 * reads on construction; the caller must close the stream.
	 */
	public static GZIPInputStream openRawGzip(Context context, int resourceId) {
		GZIPInputStream gzip = null;
    	try {
    		gzip = new GZIPInputStream(context.getResources().openRawResource(resourceId));
    	}
    	catch (Exception e) {
    		e.printStackTrace();
        }
		return gzip;
	}

	/**
	 * Reads the whole raw resource as UTF-8; failures yield an empty string.
	 */
	public static String readRawResource(Context context, int resourceId) {
		return readStream(context.getResources().openRawResource(resourceId), true, false, null);
	}

	/**
	 * readResponseWithCharset with the given wait and without forcing UTF-8.
	 */
	public static HttpResult readResponseDelayed(HttpResponse response, int preExecWait, String logTag) {
    	return readResponseWithCharset(response, preExecWait, logTag, false);
    }
		
	/**
	 * Turns an executed response into an HttpResult holding the body text and status line. A null
	 * response gives a result with an empty body, and a positive preExecWait sleeps that many
	 * milliseconds before the entity is read. On any failure the result carries the exception
	 * text, the status and a true flag instead of throwing.
	 */
	public static HttpResult readResponseWithCharset(HttpResponse response, int preExecWait, String logTag, boolean isUtf8) {

    	if(response == null)
    		return new HttpResult("");
    	
    	Log.i(logTag, "Receiving response...");
    	StatusLine status = response.getStatusLine();
    	Log.i(logTag, "Response status: "+status);
    	try {
			if(preExecWait > 0)
				Thread.sleep(preExecWait);
			HttpEntity entity = response.getEntity();
			String resultString = isUtf8 ?
					EntityUtils.toString(entity, "UTF-8") : EntityUtils.toString(entity);
			
			return new HttpResult(resultString, status);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		return new HttpResult(e.toString(), status, true);
		}
    }
    
    /**
     * The usual entry point: waits 250 ms before reading and decodes without forcing UTF-8.
     */
    public static HttpResult readResponse(HttpResponse response, String logTag) {
    	return readResponseWithCharset(response, 250, logTag, false);
    }
    
    /**
     * Sends a bodiless POST with the given headers on a new client; I/O failures propagate.
     */
    public static HttpResponse httpPost(String url, Map<String, String> headers) throws IOException {
		HttpPost httppost = new HttpPost(url);
		if (headers != null)
			for(Map.Entry<String, String> entry:headers.entrySet())
				httppost.addHeader(entry.getKey(), entry.getValue());
		return new DefaultHttpClient().execute(httppost);
	}
    
    public static HttpResponse httpGetWithUserAgent(String url, Map<String, String> headers, String userAgent) throws IOException {
    	return httpGetWithSslOption(url, headers, userAgent, false);
    }

    /**
     * Like httpGetWithUserAgent but on a default client, and initializer runs last so it sees and
     * can change every header already set. userAgent must be non-null; an empty one leaves the
     * header unset.
     */
    public static HttpResponse httpGetWithRequestHook(String url, Map<String, String> headers, String userAgent, HttpRequestInitializer initializer) throws IOException {
    	HttpClient httpClient = new DefaultHttpClient();
    	httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		HttpGet httpGet = new HttpGet(url);

		if(userAgent.length() > 0)
			httpGet.setHeader("User-Agent", userAgent);
		httpGet.setHeader("Connection", "Keep-Alive");
		if (headers != null)
			for(Map.Entry<String, String> entry:headers.entrySet())
				httpGet.addHeader(entry.getKey(), entry.getValue());

		initializer.initialize(httpGet);

		return httpClient.execute(httpGet);
    }

    /**
     * GET without credentials; allowSelfSignedOrUntrusted only matters for https URLs, as
     * createHttpClientWithSsl decides.
     */
    public static HttpResponse httpGetWithSslOption(String url, Map<String, String> headers, String userAgent, boolean allowSelfSignedOrUntrusted) throws IOException {
    	return httpGetWithBasicAuth(url, headers, userAgent, allowSelfSignedOrUntrusted, null, null);
    }

    /**
     * Builds a client with expect-continue disabled, then a GET with User-Agent when non-empty,
     * Keep-Alive, optional Basic credentials and the caller's headers. Credentials are added only
     * when username and password are both non-empty, and a failure to encode them is ignored, so
     * the request goes out without them. Caller headers are added, not set, so they can repeat
     * names already present.
     */
    public static HttpResponse httpGetWithBasicAuth(String url, Map<String, String> headers, String userAgent, boolean allowSelfSignedOrUntrusted, String username, String password) throws IOException {

    	HttpClient httpClient = createHttpClientWithSsl(url, allowSelfSignedOrUntrusted, true);
    	
		HttpGet httpGet = new HttpGet(url);

		if(userAgent.length() > 0)
			httpGet.setHeader("User-Agent", userAgent);
		httpGet.setHeader("Connection", "Keep-Alive");

		if (username != null && password != null && username.length() > 0 && password.length() > 0) {
			try {
				httpGet.addHeader(BasicScheme.authenticate
						(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			catch(Exception e) {

			}
		}

		if (headers != null)
			for(Map.Entry<String, String> entry:headers.entrySet())
				httpGet.addHeader(entry.getKey(), entry.getValue());

		return httpClient.execute(httpGet);
    }
    
    /**
     * When formParams is null no body is sent, since the raw body passed on is empty.
     */
    public static HttpResponse httpPostForm(String url, Map<String, String> formParams, boolean isUtf8) throws IOException {
    	return httpPostWithBody(url, formParams, isUtf8, "");
    }

    /**
     * Posts formParams as a browser-compatible multipart form when present, otherwise sends a
     * non-empty requestBody as a string entity; formParams wins when both are given, and
     * requestBody must be non-null when formParams is null. isUtf8 applies UTF-8 to the protocol
     * content charset, each form part and the string entity.
     */
    public static HttpResponse httpPostWithBody(String url, Map<String, String> formParams, boolean isUtf8, String requestBody) throws IOException {
    			
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		if(isUtf8)
			HttpProtocolParams.setContentCharset(params, "utf-8");
		params.setBooleanParameter("http.protocol.expect-continue", false);
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Connection", "Keep-Alive");
			
		if (formParams != null) {
			MultipartEntity postParams = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Charset charset = null;
			if (isUtf8)
				try { charset = Charset.forName("UTF-8"); } catch(Exception e) {}
			for(Map.Entry<String, String> entry:formParams.entrySet())
				if(charset != null)
					postParams.addPart(new FormBodyPart( entry.getKey(), new StringBody(entry.getValue(), charset)));
				else
					postParams.addPart(new FormBodyPart( entry.getKey(), new StringBody(entry.getValue())));
			httppost.setEntity(postParams);
		}
		else if(requestBody.length() > 0) {
			if(isUtf8)
				httppost.setEntity(new StringEntity(requestBody, "UTF-8"));
			else
				httppost.setEntity(new StringEntity(requestBody));
		}
		return httpClient.execute(httppost);

    }

	/**
	 * Same as createHttpClientWithSsl but leaves expect-continue at the library default.
	 */
	public static HttpClient createHttpClient(String url, boolean allowSelfSignedOrUntrusted) {
		return createHttpClientWithSsl(url, allowSelfSignedOrUntrusted, false);
	}

	/**
	 * Only an https URL with allowSelfSignedOrUntrusted set gets a client over a custom scheme
	 * registry: plain sockets on 80, LenientSslSocketFactory on 443, a thread-safe connection
	 * manager and HTTP/1.1. Every other case gets a default client, and disableExpectContinue
	 * turns expect-continue off in either branch.
	 */
	public static HttpClient createHttpClientWithSsl(String url, boolean allowSelfSignedOrUntrusted, boolean disableExpectContinue) {
		HttpClient httpClient = null;
		if(allowSelfSignedOrUntrusted && url.startsWith("https://")) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    	schemeRegistry.register(new Scheme("https", new LenientSslSocketFactory(), 443));
	    	
	    	// Allow up to 30 connections in total and per route
	        HttpParams connectionParams = new BasicHttpParams();
	        connectionParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
	        connectionParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
	        if(disableExpectContinue)
	        	connectionParams.setParameter( "http.protocol.expect-continue", false);
	        HttpProtocolParams.setVersion(connectionParams, HttpVersion.HTTP_1_1);
	    	ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(connectionParams, schemeRegistry);
			httpClient = new DefaultHttpClient(connectionManager, connectionParams);
		} else {
			httpClient = new DefaultHttpClient();
			if(disableExpectContinue)
		    	httpClient.getParams().setBooleanParameter( "http.protocol.expect-continue", false);
		}
		return httpClient;
	}
	
	/**
	 * Seeds the two service-list preferences from string-array resources, joined with '#', only
	 * for keys not yet stored, so stored values survive later calls. The editor is committed only
	 * when at least one key was added.
	 */
	public static void initServicePreferences(Context context, SharedPreferences prefs) {
		
		boolean newPrefsFound = false;
		String servicesFilesKey = context.getString(R.string.P_servicesStore);
		String uploadServiceFilesKey = context.getString(R.string.P_uploadServicesStore);
		SharedPreferences.Editor editor = prefs.edit();
		
		if(!prefs.contains(servicesFilesKey)) {
			newPrefsFound = true;
			String[] services = context.getResources().getStringArray(R.array.services);
			editor.putString(servicesFilesKey, joinWithHash(services));
		}
		
		if(!prefs.contains(uploadServiceFilesKey)) {
			newPrefsFound = true;
			String[] services = context.getResources().getStringArray(R.array.fileUploadServices);
			editor.putString(uploadServiceFilesKey, joinWithHash(services));
		}
	
		if(newPrefsFound)
			editor.commit();
	}

	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, which limits
	 * results to activities accepting the default category.
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}
	
	public static String ensureFtpPrefix(String urlHostString) {
		if(urlHostString == null || urlHostString.equals(""))
			return "";
		if(!urlHostString.startsWith("ftp://") && !urlHostString.startsWith("sftp://") && !urlHostString.startsWith("ftps://"))
			urlHostString = "ftp://"+urlHostString;
		if(urlHostString.length() > 0 && urlHostString.endsWith("/"))
			urlHostString = urlHostString.substring(0, urlHostString.length()-1);
		return urlHostString;
	}

	/**
	 * Parses xml with SAX and returns the text of the last element whose local name is targetTag,
	 * or that element's targetAttribute value when the attribute name is non-empty. No match or
	 * any parse error gives an empty string; a matching element without the attribute gives null,
	 * as Attributes.getValue does.
	 */
	public static String extractXmlValue(String xml, String targetTag, String targetAttribute) {
		String result = "";
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// XmlTagValueHandler matches on localName, which parsers only fill in namespace aware mode
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities where the parser supports turning them off
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(Exception e) {
			}
			XmlTagValueHandler innerTextExtractor = new XmlTagValueHandler();
			innerTextExtractor.tagName = targetTag;
			innerTextExtractor.attributeName = targetAttribute;
			xr.setContentHandler(innerTextExtractor);
			xr.parse(new InputSource(new StringReader(xml)));
			result = innerTextExtractor.result;
		} catch(Exception e) {

		}
		return result;
	}

	/**
	 * Splits a '#'-separated list, where empty segments vanish because StringTokenizer skips them.
	 * With forEdit, items starting with '>' are dropped: 'a#>b##c' gives {a, c}, and {a, >b, c}
	 * without forEdit. Null, empty, or nothing left returns null, never an empty array.
	 */
	public static String[] splitHashList(String list, boolean forEdit) {
		if(list == null || list.length() == 0)
			return null;
		String[] result = null;
		StringTokenizer st = new StringTokenizer(list, "#");
		List<String> items = new ArrayList<String>();
		String item;
		int count = 0;
		while(st.hasMoreTokens()) {
			item = st.nextToken();
			if(forEdit && item.startsWith(">"))
				continue;
			items.add(item);
		}
		count = items.size();
		if(count > 0) {
			result = new String[count];
			items.toArray(result);
		}
		items.clear();
		return result;
	}

	/**
	 * Keeps every item, including those starting with '>'.
	 */
	public static String[] splitHashListAll(String list) {
		return splitHashList(list, false);
	}
	
}
