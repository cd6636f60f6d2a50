/*
 * Holds the settings for one shortening run and hands them to UrlShorteningThread. onCreate reads
 * the intent extras, with missing strings becoming empty, reads the service's credentials from
 * preferences, shows the progress dialog and starts the thread. The thread reads and writes the
 * private fields through the static accessors and changes the dialog text with setDisplayText and
 * refreshText. The finish override packs the result according to the mode.
 */
package com.talnorel.apps.urly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.HashMap;

import unnamed.ProgressRunnable;
import unnamed.ShortenResult;
import unnamed.UrlShorteningThread;

/**
 * Shows a progress dialog while UrlShorteningThread shortens the long URL, or every URL of a
 * text in investigate mode, and returns the result to URLyMain.
 */
public class ShorteningProgress extends Activity {

	public final Handler handler = new Handler();

	public final Runnable worker = new ProgressRunnable(this);

	public final HashMap<String, String> results = new HashMap<String, String>();

	private ProgressDialog progressDialog;

	/**
	 * Chooses which extras finish returns.
	 */
	private boolean investigate = false;

	private String investigatedText = "";

	private String selectedService = "";

	private String longUrl = "";

	private String customUrl = "";

	private String password = "";

	private String progressMessage = "";

	private String pageTitleMessage = "";

	private String displayText = "";

	private String pageTitle = "";

	private String error = "";

	private boolean fetchPageTitle = false;

	private boolean cloudAppPageTitles = false;

	private String apiUsername = "";

	private String apiKey = "";

	private String userAgent = "";

	/**
	 * Starts as an empty ShortenResult, so finish has something to read even if setResultData is
	 * never called.
	 */
	private ShortenResult resultData = new ShortenResult();

	public static boolean isInvestigate(ShorteningProgress instance) { return instance.investigate; }
	public static String getInvestigatedText(ShorteningProgress instance) { return instance.investigatedText; }
	public static void setInvestigatedText(ShorteningProgress instance, String text) { instance.investigatedText = text; }
	public static String getSelectedService(ShorteningProgress instance) { return instance.selectedService; }
	public static String getApiUsername(ShorteningProgress instance) { return instance.apiUsername; }
	public static String getApiKey(ShorteningProgress instance) { return instance.apiKey; }
	/**
	 * Both settings must be non-empty. fwd4.me sets only apiKey, so this is false for it.
	 */
	public static boolean hasCredentials(ShorteningProgress instance) { return instance.apiUsername.length() > 0 && instance.apiKey.length() > 0; }
	public static String getUserAgent(ShorteningProgress instance) { return instance.userAgent; }
	public static String getError(ShorteningProgress instance) { return instance.error; }
	public static void setError(ShorteningProgress instance, String error) { instance.error = error; }
	public static boolean isCloudAppPageTitles(ShorteningProgress instance) { return instance.cloudAppPageTitles; }
	public static String getPageTitle(ShorteningProgress instance) { return instance.pageTitle; }
	public static void setPageTitle(ShorteningProgress instance, String title) { instance.pageTitle = title; }
	public static String getPageTitleMessage(ShorteningProgress instance) { return instance.pageTitleMessage; }
	public static void setDisplayText(ShorteningProgress instance, String text) { instance.displayText = text; }
	/**
	 * This changes the dialog, so it must be called on the UI thread, for example through handler.
	 */
	public static void refreshText(ShorteningProgress instance) { instance.progressDialog.setMessage(instance.displayText); }
	public static String getLongUrl(ShorteningProgress instance) { return instance.longUrl; }
	public static String getCustomUrl(ShorteningProgress instance) { return instance.customUrl; }
	public static void setCustomUrl(ShorteningProgress instance, String url) { instance.customUrl = url; }
	public static String getProgressMessage(ShorteningProgress instance) { return instance.progressMessage; }
	public static String getPassword(ShorteningProgress instance) { return instance.password; }
	public static boolean isFetchPageTitle(ShorteningProgress instance) { return instance.fetchPageTitle; }
	public static void setResultData(ShorteningProgress instance, ShortenResult result) { instance.resultData = result; }

	/**
	 * A missing string extra reads as an empty string, so these fields never hold null.
	 */
	private static String extra(Intent intent, String name) {
		String value = intent.getStringExtra(name);
		return value == null ? "" : value;
	}

	/**
	 * The service's own settings: user name or server or token as apiUsername, API key or
	 * password or secret as apiKey.
	 */
	private void readServiceSettings() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// userAgent is read whatever the service.
		userAgent = preferences.getString("userAgent", "").trim();
		int userKey = 0;
		int secretKey = 0;
		// A service that is not listed leaves both keys 0, so apiUsername and apiKey stay empty.
		if (selectedService.equals("goo.gl")) {
			userKey = R.string.P_googlOAuthToken;
			secretKey = R.string.P_googlOAuthSecret;
		} else if (selectedService.equals("kcy.me")) {
			userKey = R.string.P_kcyme_username;
			secretKey = R.string.P_kcyme_apikey;
		} else if (selectedService.equals("fwd4.me")) {
			secretKey = R.string.P_fwd4me_apikey;
		} else if (selectedService.equals("Yourls")) {
			userKey = R.string.P_yourls_server;
			secretKey = R.string.P_yourls_apikey;
		} else if (selectedService.equals("ShURLy")) {
			userKey = R.string.P_shurly_server;
		} else if (selectedService.equals("CloudApp")) {
			userKey = R.string.P_cloudApp_mail;
			secretKey = R.string.P_cloudApp_password;
		}
		// A zero key means the service has no such setting, and the field keeps its empty value.
		if (userKey != 0) {
			apiUsername = preferences.getString(getString(userKey), "").trim();
		}
		if (secretKey != 0) {
			apiKey = preferences.getString(getString(secretKey), "").trim();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		investigate = intent.getBooleanExtra("investigateString", false);
		investigatedText = extra(intent, Intent.EXTRA_TEXT);
		longUrl = extra(intent, "longURL");
		password = extra(intent, "password");
		selectedService = extra(intent, "selectedServiceString");
		customUrl = extra(intent, "customURL");
		progressMessage = extra(intent, "progressMessage");
		fetchPageTitle = intent.getBooleanExtra("fetchPageTitle", false);
		// The page title names the CloudApp bookmark unless a custom name was given
		cloudAppPageTitles = fetchPageTitle && selectedService.equals("CloudApp") && customUrl.length() == 0;
		pageTitleMessage = getString(R.string.shorteningProgress_pageTitle);
		readServiceSettings();
		// The dialog starts with the progress message; setDisplayText and refreshText change it
		// later.
		displayText = progressMessage;
		// The dialog is indeterminate, and it is dismissed only in finish.
		progressDialog = ProgressDialog.show(this, extra(intent, "progressHeading"), displayText, true);
		new UrlShorteningThread(this).start();
	}

	/**
	 * Called by UrlShorteningThread when it is done: returns the result to URLyMain.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		// Investigate mode returns only the processed text and the error, with no success flag.
		if (investigate) {
			data.putExtra(Intent.EXTRA_TEXT, investigatedText);
			data.putExtra("error", error);
		} else {
			data.putExtra("success", resultData.success);
			data.putExtra("shortURL", resultData.shortUrl);
			data.putExtra("error", resultData.errorMessage);
			data.putExtra("pageTitle", pageTitle);
		}
		// RESULT_OK is set in both modes.
		setResult(RESULT_OK, data);
		// The dialog is dismissed before the activity finishes, since this override is where the
		// class ends.
		progressDialog.dismiss();
		super.finish();
	}
}
