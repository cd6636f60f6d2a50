/*
 * Tests the two folder-picker ListActivities end to end. A token issued by StubServer is stored,
 * Prefs is opened and its folder preference is clicked, and the intent Prefs starts for a result
 * is used to build the picker. shown polls until the list fills or the empty view stops showing
 * the loading text, then joins the names with commas. After a folder is chosen, the picker's
 * result code and intent are fed back to Prefs through receiveResult, and the refreshed preference
 * summary is checked. The prefs and started fields carry state from openPicker to handBack, so
 * openPicker must run first in each test.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServer;

public class FolderPickerTest extends AppTestBase {
	private Prefs prefs;
	private Intent started;

	/** Signs the user in to the service with a fresh token under the given preference, opens Prefs and clicks the folder preference. */
	private <T extends ListActivity> T openPicker(Class<T> picker, String service, int tokenKey, int folderPref, int requestCode) {
		// Stores a token the server will accept for that service before Prefs reads its
		// preferences.
		setPref(tokenKey, StubServer.issue(service));
		prefs = Robolectric.buildActivity(Prefs.class, new Intent(context(), Prefs.class)).setup().get();
		CheckBoxPreference pref = (CheckBoxPreference) prefs.findPreference(prefs.getString(folderPref));
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		ShadowActivity.IntentForResult forResult = shadowOf(prefs).getNextStartedActivityForResult();
		// The request code tells the pickers apart: 4 for the first service's folder and 8 for the
		// second in these tests.
		assertEquals(requestCode, forResult.requestCode);
		started = forResult.intent;
		// Built from the exact intent Prefs started, so any extras Prefs put on it reach the
		// picker.
		return Robolectric.buildActivity(picker, started).setup().get();
	}

	/** Waits for the picker to finish loading and returns the names it lists. */
	private static String shown(ListActivity picker) throws InterruptedException {
		TextView empty = picker.findViewById(android.R.id.empty);
		String loading = picker.getString(R.string.loadingSubfolders);
		ListAdapter adapter = picker.getListAdapter();
		// Stops at the first of three conditions: 500 tries (about 10 s), a non-empty adapter, or
		// empty-view text other than the loading message, such as the no-subfolders text.
		for (int i = 0; i < 500 && adapter.isEmpty() && loading.contentEquals(empty.getText()); i++) {
			Thread.sleep(20);
			idle();
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			names.append(i > 0 ? "," : "").append(adapter.getItem(i));
		// For example, three items give "Documents,Photos,Public", while no items give the empty
		// view's text instead.
		return names.length() > 0 ? names.toString() : empty.getText().toString();
	}

	private static void click(ListActivity picker, int position) {
		shadowOf(picker.getListView()).performItemClick(position);
	}

	private static void back(Activity picker) {
		// Calls onKeyDown directly; as the tests show, the picker goes up one level, or cancels at
		// the root.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private CheckBoxPreference handBack(Activity picker, int folderPref) {
		// Replays the picker's result as if the system delivered onActivityResult to Prefs with
		// the original request intent.
		shadowOf(prefs).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The preference is looked up afresh after the result has been handled.
		return (CheckBoxPreference) prefs.findPreference(prefs.getString(folderPref));
	}

	@Test
	public void dropboxPickerBrowsesAndReturnsTheFolder() throws Exception {
		FolderList picker = openPicker(FolderList.class, "dropbox", R.string.P_dropboxOAuthToken, R.string.P_dropboxFolderStatus, 4);
		assertEquals("Documents,Photos,Public", shown(picker));
		click(picker, 1);
		// Position 1 opens Photos, whose only subfolder is 2010; the title shows the path.
		assertEquals("2010", shown(picker));
		assertEquals("/Photos", picker.getTitle().toString());
		click(picker, 0);
		assertEquals(picker.getString(R.string.noSubfolders), shown(picker));
		// Back goes up from 2010 to /Photos rather than finishing the activity.
		back(picker);
		assertEquals("2010", shown(picker));
		picker.findViewById(R.id.foldersListview_buttonSelect).performClick();
		assertTrue(picker.isFinishing());
		// The result carries the full path under selectedFolder.
		assertEquals("/Photos", shadowOf(picker).getResultIntent().getStringExtra("selectedFolder"));
		CheckBoxPreference pref = handBack(picker, R.string.P_dropboxFolderStatus);
		assertTrue(pref.isChecked());
		// The summary ends with a space and then the chosen path.
		assertTrue(pref.getSummaryOn().toString().endsWith(" /Photos"));
	}

	@Test
	public void dropboxPickerCancelsOnBackAtTheRoot() throws Exception {
		FolderList picker = openPicker(FolderList.class, "dropbox", R.string.P_dropboxOAuthToken, R.string.P_dropboxFolderStatus, 4);
		assertEquals("Documents,Photos,Public", shown(picker));
		back(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void boxPickerBrowsesByIdAndReturnsIdAndName() throws Exception {
		// This picker browses by id, so its result holds both the folder id and the folder name.
		BoxFolderList picker = openPicker(BoxFolderList.class, "box", R.string.P_boxAuthToken, R.string.P_boxFolderStatus, 8);
		assertEquals("Photos,Documents", shown(picker));
		click(picker, 0);
		assertEquals("2010", shown(picker));
		back(picker);
		assertEquals("Photos,Documents", shown(picker));
		click(picker, 0);
		assertEquals("Photos", picker.getTitle().toString());
		picker.findViewById(R.id.foldersListview_buttonSelect).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("1001", result.getStringExtra("selectedFolderID"));
		assertEquals("Photos", result.getStringExtra("selectedFolderName"));
		CheckBoxPreference pref = handBack(picker, R.string.P_boxFolderStatus);
		assertTrue(pref.isChecked());
		assertTrue(pref.getSummaryOn().toString().endsWith(" Photos"));
	}
}
