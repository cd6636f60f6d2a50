/*
 * Builds a vertical list of text rows in a focusable PopupWindow sized to its content. Callers add
 * each ActionItem, call show to drop it below the anchor, and dismiss it from a row's own
 * listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Quick-action popup anchored at a view, one row per action item.
 */
public class QuickActionPopup {

	private final View anchor;
	private final LinearLayout rows;
	private final PopupWindow window;

	public QuickActionPopup(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow needs a background drawable so that outside touches and the back key can
		// close it on older Android releases.
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		TextView row = new TextView(anchor.getContext());
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(16, 12, 24, 12);
		row.setCompoundDrawablePadding(12);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// The row runs only the item's listener, so the popup stays open unless that listener
		// dismisses it, as ShareLinkClickListener does.
		row.setOnClickListener(item.getListener());
		rows.addView(row);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
