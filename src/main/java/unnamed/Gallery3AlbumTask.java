/*
 * Lets the user pick a Gallery3 album in three stages. onPreExecute copies the trimmed server
 * settings into Prefs on the UI thread. doInBackground makes two REST calls and stores the albums
 * and their titles in Prefs. onPostExecute shows the titles as a dialog, whose click handler, this
 * same object, saves the chosen album. The dialog position is the shared key between stored albums
 * and names.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the albums of the user's Gallery3 server through its REST API, offers them in a dialog
 * and saves the chosen one.
 */
public class Gallery3AlbumTask extends AsyncTask<String, Void, String> implements DialogInterface.OnClickListener {

	final Prefs prefs;

	public Gallery3AlbumTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected void onPreExecute() {
		// Runs before doInBackground, so the background calls read these trimmed values; a URL
		// without a scheme is given its http prefix first.
		Prefs.setGallery3Url(prefs, WebUtils.ensureHttpPrefix(Prefs.readString(prefs, R.string.P_gallery3URL).trim()));
		Prefs.setGallery3ApiKey(prefs, Prefs.readString(prefs, R.string.P_gallery3_apikey).trim());
		Prefs.setGallery3HttpUser(prefs, Prefs.readString(prefs, R.string.P_gallery3HttpUser).trim());
		Prefs.setGallery3HttpPassword(prefs, Prefs.readString(prefs, R.string.P_gallery3HttpPW).trim());
	}

	private String get(String url) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		// Every call carries the stored API key as the request key and declares GET as the request
		// method.
		headers.put("X-Gallery-Request-Key", Prefs.getGallery3ApiKey(prefs));
		headers.put("X-Gallery-Request-Method", "get");
		// Basic-auth user and password and the accept-any-certificate choice all come from the
		// values set in onPreExecute.
		return WebUtils.readResponse(WebUtils.httpGetWithBasicAuth(url, headers, Prefs.getUserAgent(prefs),
				Prefs.isGallery3AcceptAnyCert(prefs), Prefs.getGallery3HttpUser(prefs),
				Prefs.getGallery3HttpPassword(prefs)), "URLy_Prefs").toString();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String rest = Prefs.getGallery3Url(prefs) + "/index.php/rest/";
			// Item 1 with album type and "all" scope is asked for its members, which are item
			// URLs.
			JSONObject root = new JSONObject(get(rest + "item/1?type=album&scope=all"));
			JSONArray members = root.getJSONArray("members");
			// The root's own URL goes first, so the root is offered too; with three members the
			// list holds four URLs.
			JSONArray urls = new JSONArray().put(root.getString("url"));
			for (int i = 0; i < members.length(); i++) {
				urls.put(members.getString(i));
			}
			// One items request fetches all the albums, with the URL list sent as a URL-encoded
			// JSON array.
			JSONArray albums = new JSONArray(get(rest + "items?urls=" + URLEncoder.encode(urls.toString(), "UTF-8")));
			String[] names = new String[albums.length()];
			for (int i = 0; i < names.length; i++) {
				// names[i] comes from albums[i], so a dialog position indexes both arrays alike.
				names[i] = albums.getJSONObject(i).getJSONObject("entity").getString("title");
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
		// Called with null on success too, so the status summary is updated either way; the dialog
		// opens only when there is no error.
		Prefs.updateGallery3StatusFrom(prefs, error);
		if (error == null) {
			new AlertDialog.Builder(prefs)
				.setTitle(R.string.gallery3AlbumDialogTitle)
				.setItems(Prefs.getAlbumNames(prefs), this)
				.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// which is the tapped position, matching the order of the stored albums array.
			JSONObject album = Prefs.getAlbums(prefs).getJSONObject(which);
			Prefs.saveGallery3Album(prefs, album.getJSONObject("entity").getString("title"), album.getString("url"));
			Prefs.setGallery3Album(prefs, album.getString("url"));
		} catch (Exception ignored) {
		}
		// Runs even when saving threw, so the shown settings are refreshed in every case.
		Prefs.refreshGallery3From(prefs);
	}
}
