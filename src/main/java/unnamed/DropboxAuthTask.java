/*
 * Signs in to Dropbox through the shared OAuthEndpoints helpers. The no-argument run sets authUrl,
 * and onPostExecute then opens the authorisation page with request code 3. The one-argument run
 * relies on the consumer and provider that the first run left in prefs, and stores the uid and the
 * token pair. Only the authUrl field links the background result to the UI step.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

/**
 * Dropbox sign-in. Without arguments it gets a request token and opens the authorisation page;
 * with the uid of the callback it gets the access token and stores it with the uid.
 */
public class DropboxAuthTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	/**
	 * Set only by the no-argument branch when the request token succeeds; it stays null on failure
	 * and in the access-token run.
	 */
	private String authUrl;

	public DropboxAuthTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (params.length == 0) {
				authUrl = new OAuthEndpoints("dropbox").retrieveRequestToken(prefs,
						OAuthEndpoints.consumerFor("dropbox", null, null),
						"talnorel-urly://dropboxOauth");
			} else {
				// The verifier is null here, so the exchange relies only on the request token kept
				// in prefs.
				OAuthConsumerKeys consumer = OAuthEndpoints.retrieveAccessToken(prefs, null,
						R.string.P_dropboxOAuthToken, R.string.P_dropboxOAuthSecret);
				// The uid is written under the P_dropboxUID key and also passed to setDropboxUid.
				// retrieveAccessToken has already stored the token and secret.
				Prefs.getPrefStore(prefs).edit().putString(prefs.getString(R.string.P_dropboxUID), params[0]).commit();
				Prefs.setDropboxUid(prefs, params[0]);
				Prefs.setDropboxToken(prefs, consumer.getToken());
				Prefs.setDropboxSecret(prefs, consumer.getTokenSecret());
			}
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// Example: if retrieveRequestToken throws, authUrl stays null and the exception text goes
		// to updateDropboxStatusFrom; a null error marks a completed access step.
		if (authUrl != null) {
			OAuthEndpoints.openAuthorization(prefs, authUrl, "dropbox", 3);
		} else {
			Prefs.updateDropboxStatusFrom(prefs, error);
		}
	}
}
