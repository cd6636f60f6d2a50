/*
 * Signs in to picplz in two runs. The no-argument run does no network work and only flags
 * authorize, so onPostExecute opens the authorisation page with request code 6. The run with a
 * token URL fetches that URL, reads access_token from the JSON answer and stores it.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

import org.json.JSONObject;

/**
 * picplz sign-in (OAuth 2). Without arguments it opens the authorisation page; with the token
 * URL built from the callback's code it gets the access token and stores it.
 */
public class PicplzTokenTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	/**
	 * Written in doInBackground and read in onPostExecute; it is the only record of which run this
	 * was.
	 */
	private boolean authorize;

	public PicplzTokenTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		authorize = params.length == 0;
		if (authorize) {
			return null;
		}
		try {
			// params[0] must be the complete token request URL; it is fetched unchanged.
			String response = WebUtils.readResponse(WebUtils.httpGetWithUserAgent(params[0], null,
					Prefs.getUserAgent(prefs)), "URLy_Prefs").toString();
			// getString throws when access_token is absent, so an error answer reaches the status
			// as exception text.
			String token = new JSONObject(response).getString("access_token");
			Prefs.setPicplzToken(prefs, token);
			// The token is stored twice: through setPicplzToken and under the P_picplzOAuthToken
			// key.
			Prefs.getPrefStore(prefs).edit().putString(prefs.getString(R.string.P_picplzOAuthToken), token).commit();
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		if (authorize) {
			OAuthEndpoints.openAuthorization(prefs, "https://picplz.com/oauth2/authenticate"
					+ "?client_id=YOUR_PICPLZ_CLIENT_ID&display=touch"
					+ "&redirect_uri=http://picplz.callback.example", "picplz", 6);
		} else {
			// Gets null after a successful exchange, or the exception text after a failed one.
			Prefs.updatePicplzStatusFrom(prefs, error);
		}
	}
}
