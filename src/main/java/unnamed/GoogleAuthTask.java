/*
 * Signs in to goo.gl with Google's OAuth through OAuthEndpoints. The no-argument run sets authUrl,
 * and onPostExecute then opens the authorisation page with request code 2. The verifier run
 * completes the exchange, which stores the token pair under the goo.gl keys.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

/**
 * goo.gl sign-in with Google's OAuth. Without arguments it gets a request token and opens the
 * authorisation page; with the verifier of the callback it gets and stores the access token.
 */
public class GoogleAuthTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	private String authUrl;

	public GoogleAuthTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (params.length == 0) {
				authUrl = new OAuthEndpoints("googl").retrieveRequestToken(prefs,
						OAuthEndpoints.consumerFor("googl", null, null), "talnorel-urly://googlOauth");
			} else {
				OAuthEndpoints.retrieveAccessToken(prefs, params[0], R.string.P_googlOAuthToken, R.string.P_googlOAuthSecret);
			}
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// authUrl is set only by a successful no-argument run; otherwise the error, or null on
		// success, updates the goo.gl status.
		if (authUrl != null) {
			OAuthEndpoints.openAuthorization(prefs, authUrl, "googl", 2);
		} else {
			Prefs.updateGooglStatusFrom(prefs, error);
		}
	}
}
