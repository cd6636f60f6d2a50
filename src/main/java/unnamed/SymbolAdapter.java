/*
 * Grid adapter over the fixed symbols array. Each position's item is the string at that index and
 * its id is the position. Its cell is a centered TextView, reused when the grid hands one back.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The symbols offered in the insert-symbol grid.
 */
public class SymbolAdapter extends BaseAdapter {

	public static final String[] symbols = { "\u2665", "\u2764", "\u2605", "\u2606", "\u263A", "\u2639",
			"\u2713", "\u2717", "\u2600", "\u2601", "\u2602", "\u2603", "\u260E", "\u266A", "\u266B",
			"\u2708", "\u2192", "\u2190", "\u2191", "\u2193", "\u21D2", "\u20AC", "\u00A3", "\u00A5",
			"\u00A9", "\u00AE", "\u2122", "\u00B0", "\u00B1", "\u00D7", "\u00F7", "\u221E", "\u2026",
			"\u2022", "\u2642", "\u2640" };

	private final Context context;

	public SymbolAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return symbols.length;
	}

	public Object getItem(int position) {
		return symbols[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views are restyled in full below, so no earlier text or padding carries over.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		// setTextSize(float) takes scaled pixels, so 24 follows the user's font size.
		view.setTextSize(24);
		view.setPadding(4, 8, 4, 8);
		view.setText(symbols[position]);
		return view;
	}
}
