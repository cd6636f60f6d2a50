/*
 * Runs on each shortening spinner selection. It stores the service name in the activity's
 * selectedService field, then resets three fields from that name.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talnorel.apps.urly.URLyMain;

/**
 * Keeps the selected shortening service and fits the shortener tab's fields to it: the password
 * field, the song hint for tinysong.com and the custom URL field.
 */
public class ShorteningServiceSelectedListener implements AdapterView.OnItemSelectedListener {
	private final URLyMain activity;

	public ShorteningServiceSelectedListener(URLyMain activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedService = (String) parent.getItemAtPosition(position);
		// Only ShURLy shows the password row; GONE also frees the row's space in the layout.
		URLyMain.getPasswordLayout(activity).setVisibility(activity.selectedService.equals("ShURLy") ? View.VISIBLE : View.GONE);
		URLyMain.getLongUrlEdit(activity).setHint(URLyMain.isTinySongFor(activity) ? URLyMain.getSongQueryHint(activity) : URLyMain.getLongUrlHint(activity));
		// UrlShortener.supportsCustomUrl lists kcy.me, Yourls, ShURLy and CloudApp, the branches
		// of shorten that send customUrl.
		URLyMain.getCustomUrlEdit(activity).setEnabled(UrlShortener.supportsCustomUrl(activity.selectedService));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
