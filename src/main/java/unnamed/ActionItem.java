/*
 * Holds one entry's title, icon and click listener, each set and read without checks or copying;
 * all three start null until set.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the quick-action popup: title, icon and what a click does.
 */
public class ActionItem {

	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
