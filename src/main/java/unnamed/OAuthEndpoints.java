/*
 * Each instance is built from a service's row in ENDPOINTS. The static helpers carry a sign-in
 * across two tasks. retrieveRequestToken saves the consumer and this provider in prefs, and
 * retrieveAccessToken later reads both back to finish the exchange. openAuthorization starts
 * MyWebView for a result, and the request code tells the caller which service replied.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.talnorel.apps.urly.MyWebView;
import com.talnorel.apps.urly.Prefs;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * A service's OAuth request token, access token and authorisation addresses.
 */
public class OAuthEndpoints extends CommonsHttpOAuthProvider {

	/**
	 * Row layout: index 0 is the service name, 1 the request-token URL, 2 the access-token URL, 3
	 * the authorisation URL, 4 the consumer key and 5 the consumer secret.
	 */
	private static final String[][] ENDPOINTS = {
		{ "twitter", "https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize", "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET" },
		{ "googl", "https://www.google.com/accounts/OAuthGetRequestToken?scope=https://www.googleapis.com/auth/urlshortener", "https://www.google.com/accounts/OAuthGetAccessToken", "https://www.google.com/accounts/OAuthAuthorizeToken?btmpl=mobile", "anonymous", "anonymous" },
		{ "dropbox", "https://api.dropbox.com/0/oauth/request_token", "https://api.dropbox.com/0/oauth/access_token", "https://www.dropbox.com/0/oauth/authorize", "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET" },
		{ "imgur", "https://api.imgur.com/oauth/request_token", "https://api.imgur.com/oauth/access_token", "https://api.imgur.com/oauth/authorize", "YOUR_IMGUR_CONSUMER_KEY", "YOUR_IMGUR_CONSUMER_SECRET" }
	};

	public OAuthEndpoints(String service) {
		// Indexes 1 to 3 are the three OAuth URLs; an unknown service passes null for all three.
		super(endpoint(service, 1), endpoint(service, 2), endpoint(service, 3));
	}

	/**
	 * A linear search on column 0; the first matching row wins, and an unknown name returns null
	 * for any index.
	 */
	private static String endpoint(String service, int index) {
		for (String[] endpoints : ENDPOINTS) {
			if (endpoints[0].equals(service)) {
				return endpoints[index];
			}
		}
		return null;
	}

	/**
	 * The app's consumer key and secret for the service, with the user's access token pair.
	 */
	public static OAuthConsumerKeys consumerFor(String service, String accessToken, String accessSecret) {
		// Indexes 4 and 5 are the consumer key and secret, so an unknown service gives a consumer
		// with null keys.
		OAuthConsumerKeys consumer = new OAuthConsumerKeys(endpoint(service, 4), endpoint(service, 5));
		// Callers starting a sign-in pass null, null; callers making signed requests pass the
		// stored pair.
		consumer.setAccessTokenPair(accessToken, accessSecret);
		return consumer;
	}

	/**
	 * Gets a request token and keeps consumer and provider in prefs for the access step. Returns
	 * the authorisation page's URL.
	 */
	public String retrieveRequestToken(Prefs prefs, OAuthConsumerKeys consumer, String callback) throws Exception {
		// Both are stored before the network call, because the access step runs in a later task
		// that only has prefs to reach them.
		Prefs.setOAuthConsumer(prefs, consumer);
		Prefs.setOAuthProvider(prefs, this);
		return retrieveRequestToken(consumer, callback);
	}

	/**
	 * Exchanges the authorised request token kept in prefs for the access token and stores its
	 * token and secret under the two keys.
	 */
	public static OAuthConsumerKeys retrieveAccessToken(Prefs prefs, String verifier, int tokenKey, int secretKey) throws Exception {
		// Depends on an earlier retrieveRequestToken call having stored the consumer and provider
		// in the same prefs.
		OAuthConsumerKeys consumer = Prefs.getOAuthConsumer(prefs);
		Prefs.getOAuthProvider(prefs).retrieveAccessToken(consumer, verifier);
		// The keys are string resource ids resolved to preference names, so each service's pair
		// goes under its own names.
		Prefs.getPrefStore(prefs).edit()
			.putString(prefs.getString(tokenKey), consumer.getToken())
			.putString(prefs.getString(secretKey), consumer.getTokenSecret())
			.commit();
		return consumer;
	}

	/**
	 * Opens the authorisation page; MyWebView returns the callback URL for requestCode.
	 */
	public static void openAuthorization(Prefs prefs, String url, String service, int requestCode) {
		Intent intent = new Intent(prefs, MyWebView.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("service", service);
		intent.putExtra("userAgent", Prefs.getUserAgent(prefs));
		// Codes in use: 2 goo.gl, 3 Dropbox, 5 Imgur, 6 picplz and 7 Box. The service name and
		// user agent ride along as extras.
		prefs.startActivityForResult(intent, requestCode);
	}
}
