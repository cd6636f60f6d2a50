/*
 * Keeps the consumer key and secret passed in, and setAccessTokenPair adds the user's token pair.
 * initialize signs each request with all four values, which lets the object serve as an
 * HttpRequestInitializer.
 */
package unnamed;

import java.io.IOException;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpRequest;

/**
 * The app's OAuth consumer key and secret with the user's access token pair; signs each request
 * with them.
 */
public class OAuthConsumerKeys extends CommonsHttpOAuthConsumer implements HttpRequestInitializer {

	public OAuthConsumerKeys(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	public void setAccessTokenPair(String accessToken, String accessSecret) {
		setTokenWithSecret(accessToken, accessSecret);
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
		try {
			sign(request);
		} catch (Exception e) {
			// Signing exceptions are rethrown as IOException to fit the interface's throws clause;
			// only their text is kept.
			throw new IOException(e.toString());
		}
	}
}
