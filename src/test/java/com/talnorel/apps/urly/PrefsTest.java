/*
 * Tests Prefs: how it opens, how its preferences reach URLyMain, and each service's sign-in. Web
 * sign-ins follow one path. Clicking a status checkbox makes Prefs start a web activity for a
 * result. callback fetches that activity's URL from StubServer without following redirects and
 * takes the Location header, and handBack returns it as the callbackURL extra. Prefs completes
 * some sign-ins in the background, so tests await the checkbox and then check that StubServer
 * issued the stored token. Album and API-key flows are driven through the latest alert dialog.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.IfileKeyStub;
import stubs.SignInStub;
import stubs.StubServer;

public class PrefsTest extends AppTestBase {

	private static IntentForResult started(Prefs prefs) throws InterruptedException {
		// A one-element array lets the lambda keep what it polled; each poll takes an entry off
		// the queue, so the non-null one must be saved.
		IntentForResult[] next = new IntentForResult[1];
		await(() -> (next[0] = shadowOf(prefs).getNextStartedActivityForResult()) != null);
		return next[0];
	}

	/** The callback the stand-in's authorisation page redirects to. */
	private static String callback(IntentForResult web) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(web.intent.getDataString()).openConnection();
		// Redirects are off so that the 302 and its Location header can be read instead of
		// followed.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	/** What MyWebViewClient returns when it catches the callback. */
	private static void handBack(Prefs prefs, IntentForResult web, String callback) {
		shadowOf(prefs).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("callbackURL", callback));
	}

	@Test
	public void opensFromTheMenuAndTheApiActionsWithTheStoredStatus() {
		setPref(R.string.P_twitterOAuthToken, "token");
		setPref(R.string.P_twitterOAuthSecret, "secret");
		setPref(R.string.P_twitterUsername, "alice");
		setPref(R.string.P_boxFolderName, "Photos");
		setPref(R.string.P_boxFolderID, "1001");
		URLyMain main = start();
		idle();
		// Menu item 5 opens Prefs from the main screen.
		shadowOf(main).clickMenuItem(5);
		Prefs prefs = Robolectric.buildActivity(Prefs.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(box(prefs, R.string.P_twitterStatus).isChecked());
		// The summary puts the stored username after "Authorized as ".
		assertEquals("Authorized as alice", box(prefs, R.string.P_twitterStatus).getSummaryOn());
		assertEquals("Authorized as Photos", box(prefs, R.string.P_boxFolderStatus).getSummaryOn());
		assertFalse(box(prefs, R.string.P_dropboxStatus).isChecked());
		assertEquals("Shortening", prefs.getPreferenceScreen().getPreference(0).getTitle());

		// Both API actions place the alternative-shortener list first in the first category,
		// offering every entry of the services array.
		for (String action : new String[] { "com.talnorel.apps.urly.API_SETTINGS", "jp.r246.twicca.ACTION_PLUGIN_SETTINGS" }) {
			Prefs api = Robolectric.buildActivity(Prefs.class, new Intent(action)).setup().get();
			ListPreference shortener = (ListPreference) api.findPreference(api.getString(R.string.P_altAPIShortenerSelection));
			assertSame(shortener, ((PreferenceCategory) api.getPreferenceScreen().getPreference(0)).getPreference(0));
			assertEquals(Arrays.asList(api.getResources().getStringArray(R.array.services)), Arrays.asList(shortener.getEntryValues()));
		}

		// performClick on the screen toggles the box and runs its listener; after idle, the main
		// screen hides the separator.
		box(prefs, R.string.P_showButtonSeparator).performClick(prefs.getPreferenceScreen());
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.buttonBarSep1).getVisibility());
	}

	@Test
	public void choosingAndOrderingServicesUpdatesTheMainSpinners() {
		URLyMain main = start();
		Prefs prefs = open();
		prefs.findPreference("services_selection").performClick(prefs.getPreferenceScreen());
		ServicesSelection selection = Robolectric.buildActivity(ServicesSelection.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
		// After the first row is clicked, the store ends in bit.ly and j.mp heads the spinner,
		// which still has 9 entries.
		shadowOf(selection.getListView()).performItemClick(0);
		idle();
		Spinner shortening = main.findViewById(R.id.shorteningServiceSpinner);
		assertEquals(9, shortening.getCount());
		assertEquals("j.mp", shortening.getItemAtPosition(0));
		assertTrue(stored(R.string.P_servicesStore).endsWith("#bit.ly"));

		prefs.findPreference("uploadServices_reorder").performClick(prefs.getPreferenceScreen());
		ServicesList order = Robolectric.buildActivity(ServicesList.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
		ListView list = order.getListView();
		// Touches 5 px inside the right edge and drags from y 20 to y 200, all at one timestamp;
		// the list treats this as a drag, as the new order shows.
		int x = list.getWidth() - 5;
		long now = SystemClock.uptimeMillis();
		list.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 200, 0));
		idle();
		Spinner upload = main.findViewById(R.id.uploadServiceSpinner);
		assertEquals("Dropbox", upload.getItemAtPosition(0));
		assertEquals("ImageShack", upload.getItemAtPosition(2));
	}

	@Test
	public void twitterSignInThroughTheWebViewCallback() throws Exception {
		Prefs prefs = open();
		CheckBoxPreference twitter = box(prefs, R.string.P_twitterStatus);
		click(twitter);
		// A callback carrying denied leaves the box unchecked and sets the summary to "Failed.".
		handBack(prefs, started(prefs), "talnorel-urly://twitterOauth?denied=1");
		assertEquals("Failed.", twitter.getSummaryOff());

		click(twitter);
		IntentForResult web = started(prefs);
		assertEquals(1, web.requestCode);
		MyWebView view = Robolectric.buildActivity(MyWebView.class, web.intent).setup().get();
		WebView page = MyWebView.getWebView(view);
		// Feeds the callback URL to MyWebView's client as if the page had redirected; the activity
		// then finishes with the callback as its result.
		page.getWebViewClient().shouldOverrideUrlLoading(page, callback(web));
		assertTrue(view.isFinishing());
		shadowOf(prefs).receiveResult(web.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		await(twitter::isChecked);
		assertEquals("Authorized as " + SignInStub.USER, twitter.getSummaryOn());
		assertTrue(StubServer.issued("twitter", stored(R.string.P_twitterOAuthToken)));
	}

	@Test
	public void oauthSignInsOfGooglImgurAndDropbox() throws Exception {
		Prefs prefs = open();
		// Each row holds the status preference, the expected request code and the token
		// preference; issuers[i] names the StubServer issuer for row i.
		int[][] services = { { R.string.P_googlStatus, 2, R.string.P_googlOAuthToken }, { R.string.P_imgurStatus, 5, R.string.P_imgurOAuthToken },
				{ R.string.P_dropboxStatus, 3, R.string.P_dropboxOAuthToken } };
		String[] issuers = { "google", "imgur", "dropbox" };
		for (int i = 0; i < services.length; i++) {
			int[] service = services[i];
			CheckBoxPreference status = box(prefs, service[0]);
			click(status);
			IntentForResult web = started(prefs);
			assertEquals(service[1], web.requestCode);
			handBack(prefs, web, callback(web));
			await(status::isChecked);
			assertTrue(StubServer.issued(issuers[i], stored(service[2])));
		}
		// The third sign-in also stores the user id.
		assertEquals(SignInStub.USER, stored(R.string.P_dropboxUID));
	}

	@Test
	public void boxAndPicplzSignIns() throws Exception {
		Prefs prefs = open();
		CheckBoxPreference box = box(prefs, R.string.P_boxStatus);
		click(box);
		IntentForResult web = started(prefs);
		assertEquals(7, web.requestCode);
		handBack(prefs, web, callback(web));
		// This box is checked straight after the result with no wait, unlike the one below, which
		// needs await.
		assertTrue(box.isChecked());
		assertTrue(StubServer.issued("box", stored(R.string.P_boxAuthToken)));

		CheckBoxPreference picplz = box(prefs, R.string.P_picplzStatus);
		click(picplz);
		web = started(prefs);
		assertEquals(6, web.requestCode);
		handBack(prefs, web, callback(web));
		await(picplz::isChecked);
		assertTrue(StubServer.issued("picplz", stored(R.string.P_picplzOAuthToken)));
	}

	@Test
	public void imgurAlbumSelection() throws Exception {
		setPref(R.string.P_imgurOAuthToken, StubServer.issue("imgur"));
		setPref(R.string.P_imgurOAuthSecret, "secret");
		Prefs prefs = open();
		click(box(prefs, R.string.P_imgurAlbumStatus));
		// Picks the second album in the dialog; its id and name are stored.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("p2Lm7", stored(R.string.P_imgurAlbumID));
		assertTrue(box(prefs, R.string.P_imgurAlbumStatus).isChecked());
		assertEquals("Authorized as Screenshots", box(prefs, R.string.P_imgurAlbumStatus).getSummaryOn());
	}

	@Test
	public void gallery3AlbumSelection() throws Exception {
		setPref(R.string.P_gallery3_apikey, StubServer.issue("gallery3"));
		Prefs prefs = open();
		// The base URL is set after Prefs opens, and the album request still uses it.
		setPref(R.string.P_gallery3URL, "localhost/gallery3");
		click(box(prefs, R.string.P_gallery3AlbumStatus));
		AlertDialog albums = dialog();
		assertEquals(Arrays.asList("Gallery", "Holidays", "Beach"), Arrays.asList(shadowOf(albums).getItems()));
		shadowOf(albums).clickOnItem(2);
		assertEquals("http://localhost/gallery3/index.php/rest/item/3", stored(R.string.P_gallery3AlbumURL));
		assertEquals("Authorized as Beach", box(prefs, R.string.P_gallery3AlbumStatus).getSummaryOn());
	}

	private static void requestKey(CheckBoxPreference status, String password) throws InterruptedException {
		click(status);
		AlertDialog credentials = dialog();
		((EditText) credentials.findViewById(R.id.username_edit)).setText("alice");
		((EditText) credentials.findViewById(R.id.password_edit)).setText(password);
		// The positive button sends the username and password.
		credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ifileitApiKeyRequest() throws Exception {
		IfileKeyStub.ACCOUNTS.put("alice", "pw");
		CheckBoxPreference status = box(open(), R.string.P_ifileitStatus);
		requestKey(status, "wrong");
		// With the wrong password, the server's message becomes the unchecked summary.
		await(() -> status.getSummaryOff().toString().equals("invalid username and/or password"));
		requestKey(status, "pw");
		await(status::isChecked);
		// The stored key must be one the server issued.
		assertTrue(StubServer.issued("ifile", stored(R.string.P_ifileit_apikey)));
	}

	@Test
	public void exportWritesTheSettingsToAFile() throws Exception {
		setPref(R.string.P_yourls_server, "localhost/yourls");
		Prefs prefs = open();
		prefs.findPreference(prefs.getString(R.string.P_export)).performClick(prefs.getPreferenceScreen());
		await(() -> ShadowToast.getLatestToast() != null);
		// The toast carries the file path after a fixed prefix.
		String path = ShadowToast.getTextOfLatestToast().replace("Settings exported to ", "");
		// Export writes name=value lines, each ending in a newline.
		assertTrue(new String(Files.readAllBytes(Paths.get(path))).contains("yourls_server=localhost/yourls\n"));
	}

	@Test
	public void cloudAppPairsStayEqualAndJpegQualityStaysInRange() {
		Prefs prefs = open();
		EditTextPreference mail2 = (EditTextPreference) prefs.findPreference(prefs.getString(R.string.P_cloudApp_mail2));
		// The change listener is called directly. Setting the second mail copies the value into
		// the first, and setting the password copies it into password2.
		mail2.getOnPreferenceChangeListener().onPreferenceChange(mail2, "me@example.com");
		assertEquals("me@example.com", stored(R.string.P_cloudApp_mail));
		EditTextPreference password = (EditTextPreference) prefs.findPreference(prefs.getString(R.string.P_cloudApp_password));
		password.getOnPreferenceChangeListener().onPreferenceChange(password, "pw");
		assertEquals("pw", stored(R.string.P_cloudApp_password2));

		EditTextPreference jpeg = Prefs.getJpegQualityPref(prefs);
		// An empty quality is stored as 90.
		jpeg.getOnPreferenceChangeListener().onPreferenceChange(jpeg, "");
		assertEquals("90", stored(R.string.P_jpegQuality));
		jpeg.getEditText().setText("150");
		// Typing 150 into the field clamps it to 100 at once, before any change listener runs.
		assertEquals("100", jpeg.getEditText().getText().toString());
	}
}
