/*
 * Drives URLyMain's shortener and post tabs under Robolectric and checks what a user sees after
 * each shortening. A shortening runs in two steps that must come in order. First shorten or a
 * button click makes main start ShorteningProgress for a result; then complete builds that
 * activity from the same intent, polls it until it finishes and passes its result back to main.
 * Input the app refuses never starts that activity, so those cases skip complete. Results are
 * checked against the UI fields, the clipboard, the share chooser and what the stubs recorded; the
 * last test calls UrlShortener.shorten directly.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShortenerStub;
import stubs.StubServer;
import stubs.TwitLongerStub;
import unnamed.ShortenResult;
import unnamed.UrlShortener;

public class ShorteningTest extends AppTestBase {

	/**
	 * Selects every position whose label equals the service, then idles so the selection listener
	 * runs; the assertion fails if no label matched or main did not record the choice.
	 */
	private static void select(URLyMain main, String service) {
		Spinner spinner = main.findViewById(R.id.shorteningServiceSpinner);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(service))
				spinner.setSelection(i);
		idle();
		assertEquals(service, main.selectedService);
	}

	/** Runs the ShorteningProgress that main started, as Android would, and hands its result back. */
	private static ShorteningProgress complete(URLyMain main) throws Exception {
		// Takes the oldest pending start-for-result from main; null here means main started
		// nothing.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(request);
		assertEquals(ShorteningProgress.class.getName(), request.intent.getComponent().getClassName());
		ShorteningProgress progress = Robolectric.buildActivity(ShorteningProgress.class, request.intent).setup().get();
		// Background work posts to the main looper, so the loop sleeps 20 ms and idles until the
		// activity finishes or 10 seconds pass; the assertion after it turns a timeout into a
		// failure.
		long end = System.currentTimeMillis() + 10000;
		while (!progress.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(progress.isFinishing());
		idle();
		// Passing the request's own intent lets Robolectric find the request code main used, so
		// main's onActivityResult sees that code.
		shadowOf(main).receiveResult(request.intent, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		idle();
		return progress;
	}

	/** Enters the long URL and presses the shortener tab's refresh button. */
	private static void shorten(URLyMain main, String service, String longUrl) {
		select(main, service);
		((TextView) main.findViewById(R.id.longURLEditText)).setText(longUrl);
		main.findViewById(R.id.buttonBarImageButton3).performClick();
		idle();
	}

	private static String status(URLyMain main) {
		return text(main, R.id.shorteningStatusTextView);
	}

	@Test
	public void shortensWithEachServiceWithTitleClipboardAndShare() throws Exception {
		// Each entry is a user or mail and a key matching the kcy.me, fwd4.me, Yourls and CloudApp
		// preferences set below; the fwd4.me and Yourls entries have nothing before the colon.
		ShortenerStub.ACCOUNTS.addAll(Arrays.asList("ann:kcy-key", ":fwd-key", ":yourls-sig", "ann@example.com:secret"));
		setPref(R.string.P_googlOAuthToken, StubServer.issue("google"));
		setPref(R.string.P_googlOAuthSecret, "token-secret");
		setPref(R.string.P_kcyme_username, "ann");
		setPref(R.string.P_kcyme_apikey, "kcy-key");
		setPref(R.string.P_fwd4me_apikey, "fwd-key");
		setPref(R.string.P_yourls_server, "localhost/yourls");
		setPref(R.string.P_yourls_apikey, "yourls-sig");
		setPref(R.string.P_shurly_server, "localhost/shurly");
		setPref(R.string.P_cloudApp_mail, "ann@example.com");
		setPref(R.string.P_cloudApp_password, "secret");
		setPref(R.string.P_clipboardCheckbox, true);
		setPref(R.string.P_shareCheckbox, true);
		setPref(R.string.P_sharePageTitleSelection, "0");
		URLyMain main = start();
		// Each pair is a spinner label and the prefix its short URL must start with; the Yourls
		// and ShURLy prefixes follow the server preferences above.
		String[][] services = { { "bit.ly", "http://bit.ly/" }, { "j.mp", "http://j.mp/" }, { "goo.gl", "http://goo.gl/" },
				{ "kcy.me", "http://kcy.me/" }, { "fwd4.me", "http://fwd4.me/" }, { "Yourls", "http://localhost/yourls/" },
				{ "ShURLy", "http://localhost/shurly/" }, { "CloudApp", "http://cl.ly/" } };
		for (String[] service : services) {
			String longUrl = "http://www.example.com/news/" + service[0];
			shorten(main, service[0], longUrl);
			complete(main);
			String shortUrl = text(main, R.id.shortURLEditText);
			assertTrue(service[0] + " gave " + shortUrl + " / " + status(main), shortUrl.startsWith(service[1]));
			assertEquals(longUrl, ShortenerStub.LINKS.get(shortUrl.substring(7).replace("j.mp/", "bit.ly/")));
			assertTrue(status(main).endsWith(" OK"));
			String title = "Example page /news/" + service[0];
			assertEquals(title, text(main, R.id.longURLTitleText));
			ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(shortUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			// With clipboard and share on, each shortening also copies the short URL and starts a
			// chooser whose wrapped send intent carries the title, a dash and the short URL.
			Intent chooser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(title + " - " + shortUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// A custom name is honoured where the service takes one
		setPref(R.string.P_fetchPageTitleCheckbox, false);
		((TextView) main.findViewById(R.id.customURLEditText)).setText("mine");
		// With title fetching off, the title view is hidden, and the custom name typed above
		// becomes the path under the Yourls server.
		shorten(main, "Yourls", "http://www.example.com/custom");
		complete(main);
		assertEquals("http://localhost/yourls/mine", text(main, R.id.shortURLEditText));
		assertEquals(View.GONE, main.findViewById(R.id.longURLTitleText).getVisibility());
	}

	@Test
	public void refusesWhatTheCodeChecksAndShowsServiceErrors() throws Exception {
		URLyMain main = start();
		// Each row is service, long URL and the expected end of the status. An empty URL, a
		// localhost URL, a URL with a space, a j.mp link sent to bit.ly and missing kcy.me or
		// Yourls preferences are all rejected before any request.
		String[][] refused = { { "bit.ly", "", "Please enter a long URL to shorten." },
				{ "bit.ly", "http://localhost/page", "The long URL seems to be invalid." },
				{ "bit.ly", "http://www.example.com/a b", "The long URL seems to be invalid." },
				{ "bit.ly", "http://j.mp/abc", "You can't shorten an already shortened URL with the same service." },
				{ "kcy.me", "http://www.example.com/", "Please enter your kcy.me username and API key in the preferences." },
				{ "Yourls", "http://www.example.com/", "Please enter the Yourls server and API key in the preferences." } };
		for (String[] c : refused) {
			shorten(main, c[0], c[1]);
			assertNull(c[1], shadowOf(main).getNextStartedActivityForResult());
			assertTrue(status(main), status(main).endsWith(c[2]));
		}
		// A key that ACCOUNTS lacks does get sent, so the progress activity runs here; its error
		// lands in the status and the short field stays empty.
		setPref(R.string.P_fwd4me_apikey, "not-a-key");
		shorten(main, "fwd4.me", "http://www.example.com/");
		complete(main);
		assertEquals("", text(main, R.id.shortURLEditText));
		assertTrue(status(main), status(main).endsWith("fwd4.me: Invalid user name or API key."));
	}

	@Test
	public void youtubeWatchUrlBecomesYoutuBeWithoutRequest() {
		URLyMain main = start();
		// A youtube.com URL with no v parameter fails to parse. With one, the ID is taken even
		// when v is not the first parameter, and the youtu.be link is built without starting
		// ShorteningProgress.
		shorten(main, "youtu.be", "https://www.youtube.com/user/example");
		assertTrue(status(main), status(main).endsWith("Couldn't parse YouTube URL."));
		shorten(main, "youtu.be", "https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals("http://youtu.be/dQw4w9WgXcQ", text(main, R.id.shortURLEditText));
		assertTrue(status(main), status(main).endsWith(" OK"));
	}

	@Test
	public void songSearchOffersResultsAndPutsThePickedUrlInTheShortField() throws Exception {
		URLyMain main = start();
		// For tinysong.com the long field holds a search query; the answer opens a list dialog,
		// and the URL of the picked row goes into the short field.
		shorten(main, "tinysong.com", "beethoven");
		complete(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCount());
		assertTrue(dialog.getListView().getItemAtPosition(1).toString().contains("Moonlight Sonata"));
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals("http://tinysong.com/s1", text(main, R.id.shortURLEditText));
		assertTrue(status(main).endsWith(" OK"));
	}

	@Test
	public void urlButtonReplacesEveryUrlOfTheMessage() throws Exception {
		URLyMain main = start();
		TextView message = main.findViewById(R.id.postMessageEditText);
		// Both the http URL and the www one without a scheme are replaced, each by its own bit.ly
		// link, and the text and comma around them stay.
		message.setText("See http://www.example.com/one and www.example.com/two, bye");
		main.findViewById(R.id.postURLsButton).performClick();
		idle();
		complete(main);
		assertTrue(message.getText().toString(), message.getText().toString().matches("See http://bit\\.ly/\\w+ and http://bit\\.ly/\\w+, bye"));
		// A URL the service refuses stays, the others are replaced, and the first error is shown
		message.setText("http://nodot/x and http://www.example.com/three");
		main.findViewById(R.id.postURLsButton).performClick();
		idle();
		complete(main);
		assertTrue(message.getText().toString().matches("http://nodot/x and http://bit\\.ly/\\w+"));
		assertEquals("bit.ly: INVALID_URI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitLongerShortensALongMessage() throws Exception {
		setPref(R.string.P_twitterUsername, "ann");
		URLyMain main = start();
		// The 21-character prefix plus 200 letters make a 221-character message, well over the 140
		// limit the assertion below checks.
		char[] words = new char[200];
		Arrays.fill(words, 'w');
		String longMessage = "A long story & more: " + new String(words);
		TextView message = main.findViewById(R.id.postMessageEditText);
		message.setText(longMessage);
		main.findViewById(R.id.postShortenButton).performClick();
		idle();
		complete(main);
		String link = text(main, R.id.postURLEditText);
		assertTrue(link, link.startsWith("http://tl.gd/"));
		assertTrue(message.getText().length() <= 140);
		assertTrue(message.getText().toString().startsWith("A long story & more: www") && message.getText().toString().endsWith(link));
		// The stub's last recorded message is the full text, so nothing was cut before sending.
		assertEquals(longMessage, TwitLongerStub.MESSAGES.get(TwitLongerStub.MESSAGES.size() - 1));
	}

	@Test
	public void longFileUrlOfAnUploadIsShortened() throws Exception {
		// Request code 3 is the upload request, so this hands main a successful upload result
		// directly. With this preference on, main moves to the shortener tab, puts the file URL in
		// the long field and shortens it.
		setPref(R.string.P_shortenFileURL, true);
		URLyMain main = start();
		String fileUrl = "http://www.example.com/files/holiday-photo-0001.jpg";
		Intent upload = new Intent().putExtra("success", true).putExtra("status", fileUrl).putExtra("statusReason", "Uploaded.");
		shadowOf(main).callOnActivityResult(3, Activity.RESULT_OK, upload);
		idle();
		complete(main);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(fileUrl, text(main, R.id.longURLEditText));
		assertEquals(fileUrl, ShortenerStub.LINKS.get(text(main, R.id.shortURLEditText).substring(7)));
	}

	@Test
	public void sharedSingleUrlIsShortenedAtStart() throws Exception {
		String shared = "http://www.example.com/shared/story";
		// The shared text has spaces around the URL; the stub's record shows the trimmed URL was
		// shortened without any button press.
		URLyMain main = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " " + shared + " "));
		complete(main);
		assertEquals(shared, ShortenerStub.LINKS.get(text(main, R.id.shortURLEditText).substring(7)));
	}

	@Test
	public void selectedServiceFitsPasswordHintAndCustomField() {
		URLyMain main = start();
		// Only these services enable the custom-name field; only ShURLy shows the password row,
		// and only tinysong.com switches the long field's hint.
		List<String> custom = Arrays.asList("Yourls", "ShURLy", "CloudApp", "kcy.me");
		String[] services = { "bit.ly", "Yourls", "ShURLy", "tinysong.com", "CloudApp", "kcy.me", "goo.gl" };
		for (String service : services) {
			select(main, service);
			assertEquals(service, custom.contains(service), main.findViewById(R.id.customURLEditText).isEnabled());
			assertEquals(service.equals("ShURLy"), main.findViewById(R.id.passwordLinearLayout).getVisibility() == View.VISIBLE);
			assertEquals(main.getString(service.equals("tinysong.com") ? R.string.songsearchQuery_hint : R.string.longURL_hint),
					((TextView) main.findViewById(R.id.longURLEditText)).getHint().toString());
		}
	}

	@Test
	public void shortenerTurnsRefusalsFailuresAndUrlLessAnswersIntoReadableErrors() {
		// Adds bob:key so the kcy.me case passes the login and fails only on its custom name.
		ShortenerStub.ACCOUNTS.add("bob:key");
		String[][] cases = {
				// service, server or user, key, custom, expected message start
				{ "goo.gl", "unknown-token", "secret", "", "goo.gl: Invalid Credentials" },
				{ "CloudApp", "bob@example.com", "wrong", "", "CloudApp: wrong E-Mail address or password." },
				{ "kcy.me", "bob", "key", "taken", "kcy.me: The custom name taken is already taken." },
				{ "ShURLy", "localhost:1/shurly", "", "", "Could not connect to ShURLy" },
				{ "ShURLy", "www.example.com", "", "", "ShURLy returned no short URL." },
				{ "Yourls", "www.example.com", "sig", "", "Unexpected answer from Yourls" } };
		// Claims the custom name "taken" first, so the kcy.me row that asks for it again gets the
		// taken error.
		assertTrue(UrlShortener.shorten("http://www.example.com/first", "taken", "kcy.me", "bob", "key", true, "", "").success);
		for (String[] c : cases) {
			ShortenResult result = UrlShortener.shorten("http://www.example.com/", c[3], c[0], c[1], c[2], true, "", "");
			assertFalse(c[0], result.success);
			assertEquals("", result.shortUrl);
			assertTrue(result.errorMessage, result.errorMessage.startsWith(c[4]));
		}
	}
}
