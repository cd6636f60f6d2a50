/*
 * Signs in to Box in two steps. doInBackground runs on a worker thread, asks for a ticket and
 * keeps it in the ticket field, and returns the answer's status or the exception text.
 * onPostExecute then runs on the UI thread and reads that field to choose between opening the
 * authorisation page and reporting failure.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;

/**
 * Box sign-in: gets a ticket for the app's API key and opens Box's authorisation page, which
 * calls back with the user's auth token.
 */
public class BoxAuthTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;
	/**
	 * Starts empty, and only a non-empty extracted ticket counts as success; if the request
	 * throws, the ticket stays empty.
	 */
	private String ticket = "";

	public BoxAuthTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String response = WebUtils.readResponse(WebUtils.httpGetWithUserAgent(
					"https://www.box.net/api/1.0/rest?action=get_ticket&api_key=YOUR_BOX_API_KEY", null,
					Prefs.getUserAgent(prefs)), "URLy_Prefs").toString();
			ticket = WebUtils.extractXmlText(response, "ticket");
			return WebUtils.extractXmlText(response, "status");
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String status) {
		// A response with no ticket element leaves the field empty, so the status text, or the
		// exception text, becomes the failure message and the Box setting is unchecked.
		if (ticket.length() > 0) {
			OAuthEndpoints.openAuthorization(prefs, "https://www.box.net/api/1.0/auth/" + ticket, "box", 7);
		} else {
			Prefs.setFailureMessage(prefs, status);
			Prefs.uncheck(prefs, Prefs.getBoxStatusPref(prefs));
		}
	}
}
