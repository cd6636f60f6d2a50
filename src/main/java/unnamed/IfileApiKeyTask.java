/*
 * Fetches the key on a worker thread and maps the JSON answer to null on success or an error text.
 * onPostExecute refreshes the ifile.it settings on null, otherwise sets the failure message and
 * unchecks the ifile.it setting.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Requests the user's ifile.it API key with the user name and password and saves it; a refusal
 * shows in the status summary.
 */
public class IfileApiKeyTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	/**
	 * Element 0 is read as the user name and element 1 as the password; both are URL-encoded
	 * before use.
	 */
	private final String[] credentials;

	public IfileApiKeyTask(final Prefs theprefs, final String[] usernameAndPassword) {
		prefs = theprefs;
		credentials = usernameAndPassword;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject response = new JSONObject(WebUtils.readResponse(WebUtils.httpGetWithUserAgent(
					"https://secure.ifile.it/api-fetch_apikey.api?username=" + URLEncoder.encode(credentials[0], "UTF-8")
					+ "&password=" + URLEncoder.encode(credentials[1], "UTF-8"), null, Prefs.getUserAgent(prefs)),
					"URLy_Prefs").toString());
			// optString gives "" for a missing field, so an answer with no status fails. If it
			// also lacks a message, the error is "" and still counts as a failure, with an empty
			// message.
			if (!response.optString("status").equals("ok")) {
				return response.optString("message");
			}
			Prefs.saveIfileitKey(prefs, response.getString("akey"));
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		if (error == null) {
			Prefs.refreshIfileit(prefs);
		} else {
			Prefs.setFailureMessage(prefs, error);
			Prefs.uncheck(prefs, Prefs.getIfileitStatusPref(prefs));
		}
	}
}
