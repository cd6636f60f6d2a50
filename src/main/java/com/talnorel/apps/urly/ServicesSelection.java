/*
 * Shows the stored services as a multiple-choice list with the active ones checked. onCreate
 * leaves the marker entry out while noting how many services come before it. Every click rebuilds
 * the stored string from the check states: checked services, then the marker string, then the
 * rest.
 */
package com.talnorel.apps.urly;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.WebUtils;

/**
 * Turns the services of the list stored under the "servicePrefEntry" key on and off. Active
 * services are stored before the ">" marker, inactive ones after it.
 */
public class ServicesSelection extends ListActivity {

	private SharedPreferences preferences;
	private String prefEntry;
	private final ArrayList<String> services = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefEntry = getIntent().getStringExtra("servicePrefEntry");
		String[] stored = WebUtils.splitHashListAll(preferences.getString(prefEntry, ""));
		int marker = -1;
		if (stored != null) {
			for (String service : stored) {
				// Any entry that starts with > counts as the marker, and marker records how many
				// services came before it; for example, a, b, >, c gives 2.
				if (service.startsWith(">")) {
					marker = services.size();
				} else {
					services.add(service);
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, services));
		ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < services.size(); i++) {
			// With no marker, every service is checked; otherwise only those before it are, so
			// marker 2 checks a and b.
			list.setItemChecked(i, marker < 0 || i < marker);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ArrayList<String> active = new ArrayList<String>();
		ArrayList<String> inactive = new ArrayList<String>();
		// The clicked row's check state has already changed when this runs, so every row is
		// re-read.
		for (int i = 0; i < services.size(); i++) {
			(l.isItemChecked(i) ? active : inactive).add(services.get(i));
		}
		// The marker is written even when all or none are active, and each group keeps its list
		// order.
		active.add(getString(R.string.servicesMarker));
		active.addAll(inactive);
		preferences.edit().putString(prefEntry, WebUtils.joinWithHash(active.toArray(new String[active.size()]))).commit();
	}
}
