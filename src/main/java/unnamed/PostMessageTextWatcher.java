/*
 * Watches the post message field. Only afterTextChanged acts: it hands the held activity to a
 * static URLyMain counter update, so the count is taken from the finished edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.talnorel.apps.urly.URLyMain;

/**
 * Updates the characters-left counter of the post message.
 */
public class PostMessageTextWatcher implements TextWatcher {

	final URLyMain activity;

	public PostMessageTextWatcher(URLyMain activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		URLyMain.updatePostCharCountFor(activity);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
