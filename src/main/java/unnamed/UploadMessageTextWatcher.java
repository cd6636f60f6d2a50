/*
 * Watches the upload message field. Only afterTextChanged acts, handing the held activity to a
 * static URLyMain counter update once the edit is applied.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.talnorel.apps.urly.URLyMain;

/**
 * Updates the characters-left counter of the upload message.
 */
public class UploadMessageTextWatcher implements TextWatcher {

	final URLyMain activity;

	public UploadMessageTextWatcher(URLyMain activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The other two callbacks stay empty, so the count is taken once per edit.
		URLyMain.updateUploadCharCountFor(activity);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
