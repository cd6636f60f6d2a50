package com.talnorel.apps.urly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** What the test classes share: the stand-ins, a start after the first one, the preferences, and starting URLyMain. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startStubs() throws Exception {
		StubServer.start();
	}

	/** A start after the first one, of the same version: no disclaimer. */
	@Before
	public void notFirstStart() throws Exception {
		String version = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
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

	static void setPref(int key, Object value) {
		String name = context().getString(key);
		if (value instanceof Boolean)
			prefs().putBoolean(name, (Boolean) value).commit();
		else
			prefs().putString(name, (String) value).commit();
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
}
