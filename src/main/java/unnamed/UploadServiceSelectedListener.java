/*
 * Runs on each upload spinner selection. It stores the service name in the activity's
 * selectedUploadService field and enables or disables the upload message to match.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talnorel.apps.urly.URLyMain;

/**
 * Keeps the selected upload service and enables the upload message for the services that take one.
 */
public class UploadServiceSelectedListener implements AdapterView.OnItemSelectedListener {
	private final URLyMain activity;

	public UploadServiceSelectedListener(URLyMain activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedUploadService = (String) parent.getItemAtPosition(position);
		// The check reads the field set just above, so these two steps must keep this order.
		URLyMain.setUploadMessageEnabledFor(activity, URLyMain.invokeSupportsUploadMessage(activity, activity.selectedUploadService));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
