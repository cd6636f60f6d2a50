/*
 * Lets the user reorder a stored list of services by dragging. onCreate splits the preference
 * string into services, which backs the adapter, and registers the activity as the drop listener
 * of the list view. Each drop moves one entry and at once writes the whole list back through
 * WebUtils.joinWithHash.
 */
package com.talnorel.apps.urly;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DropListener;
import unnamed.WebUtils;

/**
 * Reorders the services of the list stored under the "servicePrefEntry" key by drag and drop. The
 * ">" marker row, which stays in place, divides the active services from the inactive ones.
 */
public class ServicesList extends ListActivity implements DropListener {

	private SharedPreferences preferences;
	private String prefEntry;
	private final ArrayList<String> services = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_list);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefEntry = getIntent().getStringExtra("servicePrefEntry");
		// A missing preference reads as an empty string, and a null split result leaves the list
		// empty.
		String[] stored = WebUtils.splitHashListAll(preferences.getString(prefEntry, ""));
		if (stored != null) {
			services.addAll(Arrays.asList(stored));
		}
		adapter = new ArrayAdapter<String>(this, R.layout.services_list_item, R.id.listitemTextview, services);
		setListAdapter(adapter);
		((TouchInterceptor) getListView()).setDropListener(this);
	}

	/**
	 * Moves the dragged row from its start position to the drop position and stores the new order.
	 */
	@Override
	public void drop(int from, int to) {
		String service = services.remove(from);
		// After the removal the list is one shorter, so to is clamped to its size. For example, in
		// a list of 5, moving row 4 to 4 removes it and then adds it at index min(4, 4), the end.
		services.add(Math.min(to, services.size()), service);
		adapter.notifyDataSetChanged();
		// commit writes the new order at once, on every drop.
		preferences.edit().putString(prefEntry, WebUtils.joinWithHash(services.toArray(new String[services.size()]))).commit();
	}
}
