/*
 * A sign-in takes two task instances, one per step. authUrl carries the first step's result from
 * the worker thread to onPostExecute, and any failure comes back as the exception text.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

/**
 * Twitter sign-in. Without arguments it gets a request token and opens the authorisation page;
 * with the verifier of the callback it gets the access token and stores it with the user name.
 */
public class TwitterAuthTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	private String authUrl;

	public TwitterAuthTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (params.length == 0) {
				authUrl = new OAuthEndpoints("twitter").retrieveRequestToken(prefs,
						OAuthEndpoints.consumerFor("twitter", null, null),
						"talnorel-urly://twitterOauth");
			} else {
				OAuthConsumerKeys consumer = OAuthEndpoints.retrieveAccessToken(prefs, params[0],
						R.string.P_twitterOAuthToken, R.string.P_twitterOAuthSecret);
				// Read from the provider's response parameters after the access token exchange
				// above.
				String username = Prefs.getOAuthProvider(prefs).getResponseParameters().getFirst("screen_name");
				Prefs.setTwitterToken(prefs, consumer.getToken());
				Prefs.setTwitterUsername(prefs, username);
				// The name is also written and committed straight to the preference store, under
				// the key that P_twitterUsername names.
				Prefs.getPrefStore(prefs).edit().putString(prefs.getString(R.string.P_twitterUsername), username).commit();
			}
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// authUrl is set only by a successful first step. A failed first step and every second
		// step end in updateTwitterStatusFrom, with a null error after success.
		if (authUrl != null) {
			OAuthEndpoints.openAuthorization(prefs, authUrl, "twitter", 1);
		} else {
			Prefs.updateTwitterStatusFrom(prefs, error);
		}
	}
}
