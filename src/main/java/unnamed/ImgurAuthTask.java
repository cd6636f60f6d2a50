/*
 * Signs in to Imgur through OAuthEndpoints. The no-argument run sets authUrl, and onPostExecute
 * then opens the authorisation page with request code 5. The verifier run exchanges the request
 * token kept in prefs and records the resulting token pair.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

/**
 * Imgur sign-in. Without arguments it gets a request token and opens the authorisation page;
 * with the verifier of the callback it gets and stores the access token.
 */
public class ImgurAuthTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	private String authUrl;

	public ImgurAuthTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (params.length == 0) {
				authUrl = new OAuthEndpoints("imgur").retrieveRequestToken(prefs,
						OAuthEndpoints.consumerFor("imgur", null, null),
						"http://imgur.callback.example");
			} else {
				// retrieveAccessToken already writes the pair under the Imgur keys; the two
				// setters below also hand it to Prefs.
				OAuthConsumerKeys consumer = OAuthEndpoints.retrieveAccessToken(prefs, params[0],
						R.string.P_imgurOAuthToken, R.string.P_imgurOAuthSecret);
				Prefs.setImgurToken(prefs, consumer.getToken());
				Prefs.setImgurSecret(prefs, consumer.getTokenSecret());
			}
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// authUrl is non-null only after a successful first step; otherwise the error, or null on
		// success, updates the Imgur status.
		if (authUrl != null) {
			OAuthEndpoints.openAuthorization(prefs, authUrl, "imgur", 5);
		} else {
			Prefs.updateImgurStatusFrom(prefs, error);
		}
	}
}
