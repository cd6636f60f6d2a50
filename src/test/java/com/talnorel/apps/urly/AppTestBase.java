/*
 * Shared JUnit base for these tests, run under Robolectric: StubServer starts once per class, and
 * before every test the app is marked as already started at its current version, so no first-start
 * dialog appears. Helpers write the default SharedPreferences with commit and then drain the main
 * looper, so listeners react before the test reads views. start builds URLyMain through setup
 * (create, start, resume) and then idles. await polls a condition and idles between tries, failing
 * after 500 tries of 20 ms, about ten seconds.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** What the test classes share: the stand-ins, a start after the first one, the preferences, starting URLyMain and Prefs, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startStubs() throws Exception {
		// This is a class-level hook, so the server is up before any @Before method or test issues
		// tokens.
		StubServer.start();
	}

	/** A start after the first one, of the same version: no disclaimer. */
	@Before
	public void notFirstStart() throws Exception {
		String version = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		// commit rather than apply, so both values are written before URLyMain reads them.
		prefs().putBoolean("firstStart", false).putString("lastVersion", "v" + version).commit();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context()).edit();
	}

	static String stored(int key) {
		// A missing key returns "", so tests cannot tell an absent value from an empty one.
		return PreferenceManager.getDefaultSharedPreferences(context()).getString(context().getString(key), "");
	}

	static void setPref(int key, Object value) {
		String name = context().getString(key);
		// Any value that is not a Boolean is cast to String, so passing another type throws
		// ClassCastException.
		if (value instanceof Boolean)
			prefs().putBoolean(name, (Boolean) value).commit();
		else
			prefs().putString(name, (String) value).commit();
		// Drains pending main-looper work, such as preference-change listeners, before the caller
		// goes on.
		idle();
	}

	static URLyMain start(Intent intent) {
		URLyMain main = Robolectric.buildActivity(URLyMain.class, intent).setup().get();
		idle();
		return main;
	}

	static URLyMain start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Fails after 500 tries, about 500 × 20 ms = 10 s plus the time spent idling.
			assertTrue(i < 500);
			Thread.sleep(20);
			idle();
		}
	}

	/** Prefs as URLyMain's openPreferences starts it. */
	static Prefs open() {
		return Robolectric.buildActivity(Prefs.class, new Intent(context(), Prefs.class)).setup().get();
	}

	static CheckBoxPreference box(Prefs prefs, int key) {
		return (CheckBoxPreference) prefs.findPreference(prefs.getString(key));
	}

	static void click(CheckBoxPreference pref) {
		// Calls the listener directly instead of performClick; a preference without a click
		// listener throws NullPointerException here.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	static AlertDialog dialog() throws InterruptedException {
		// This is the latest dialog of the whole test, so a dialog shown earlier in the same test
		// satisfies the wait at once.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
