/*
 * Lets the user pick an Imgur album in two stages. doInBackground signs a request with the stored
 * token pair, fetches the albums and stores them with their titles in Prefs. onPostExecute shows
 * the titles in a dialog, and this object's onClick saves the chosen album by position.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's Imgur albums, offers them in a dialog and saves the chosen one.
 */
public class ImgurAlbumTask extends AsyncTask<String, Void, String> implements DialogInterface.OnClickListener {

	final Prefs prefs;

	public ImgurAlbumTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// The stored access token and secret are attached, so the request is made on behalf of
			// the signed-in user.
			OAuthConsumerKeys consumer = OAuthEndpoints.consumerFor("imgur", Prefs.getImgurToken(prefs), Prefs.getImgurSecret(prefs));
			// The consumer is passed as the request hook; as an HttpRequestInitializer it signs
			// the request before it is sent.
			String response = WebUtils.readResponse(WebUtils.httpGetWithRequestHook(
					"https://api.imgur.com/2/account/albums.json", null, Prefs.getUserAgent(prefs), consumer),
					"URLy_Prefs").toString();
			JSONArray albums = new JSONObject(response).getJSONArray("albums");
			String[] names = new String[albums.length()];
			for (int i = 0; i < names.length; i++) {
				// names[i] comes from albums[i], so the dialog position maps straight back to the
				// album.
				names[i] = albums.getJSONObject(i).getString("title");
			}
			Prefs.setAlbums(prefs, albums);
			Prefs.setAlbumNames(prefs, names);
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// Called with null on success too; the dialog opens only when there is no error.
		Prefs.updateImgurAlbumStatusFrom(prefs, error);
		if (error == null) {
			new AlertDialog.Builder(prefs)
				.setTitle(R.string.imgurAlbumDialogTitle)
				.setItems(Prefs.getAlbumNames(prefs), this)
				.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			JSONObject album = Prefs.getAlbums(prefs).getJSONObject(which);
			// The title and id are saved; a missing field throws and is ignored.
			Prefs.saveImgurAlbum(prefs, album.getString("title"), album.getString("id"));
		} catch (Exception ignored) {
		}
		// Runs even when saving failed, so the album summary is refreshed either way.
		Prefs.refreshImgurAlbumFrom(prefs);
	}
}
