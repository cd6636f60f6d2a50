/*
 * Tests posting from the message tab. press types the text and presses the refresh button, which
 * makes URLyMain start PostProgress for request code 4. runPosting builds that activity, waits
 * until it finishes and hands its result back through receiveResult. Posts land in the static
 * lists of TwitterStatusStub or MessageProxyStub, and the status line reports the outcome. Errors
 * caught before posting start no activity, so those tests check that nothing was started for a
 * result.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.MessageProxyStub;
import stubs.StubServer;
import stubs.TwitterStatusStub;

public class PostingTest extends AppTestBase {

	private static void authoriseTwitter(String token, String name) {
		setPref(R.string.P_twitterOAuthToken, token);
		setPref(R.string.P_twitterOAuthSecret, "secret-" + token);
		setPref(R.string.P_twitterUsername, name);
	}

	/** Types the message on the message tab and presses its refresh button. */
	private static void press(URLyMain main, String message) {
		main.getTabHost().setCurrentTab(2);
		EditText edit = (EditText) main.findViewById(R.id.postMessageEditText);
		// append rather than setText, so repeated presses add to the earlier text; the error test
		// relies on this.
		edit.append(message);
		main.findViewById(R.id.buttonBarImageButton3).performClick();
		idle();
	}

	/** Runs the PostProgress that URLyMain started, and hands its result back. */
	private static void runPosting(URLyMain main) throws InterruptedException {
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, started.requestCode);
		assertEquals(PostProgress.class.getName(), started.intent.getComponent().getClassName());
		PostProgress progress = Robolectric.buildActivity(PostProgress.class, started.intent).setup().get();
		// Up to 200 tries of 50 ms, about 10 s, before the assertion below fails.
		for (int i = 0; i < 200 && !progress.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(progress.isFinishing());
		// Delivers PostProgress's result to URLyMain as onActivityResult with the original intent.
		shadowOf(main).receiveResult(started.intent, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		idle();
	}

	private static String statusLine(URLyMain main) {
		return ((TextView) main.findViewById(R.id.postStatusTextView)).getText().toString();
	}

	@Test
	public void postsToTwitterWhenAuthorised() throws Exception {
		// A fresh token the server accepts. It also goes into the message, so this post can be
		// found among the earlier ones in the shared static list.
		String token = StubServer.issue("twitter");
		authoriseTwitter(token, "alice");
		URLyMain main = start();
		// The heading names the posting account, taken from the stored username.
		assertTrue(((TextView) main.findViewById(R.id.postMessageHeadingTextView)).getText().toString().contains("(via @alice)"));

		press(main, "Hello from the message tab " + token);
		runPosting(main);

		assertTrue(statusLine(main), statusLine(main).endsWith(main.getString(R.string.postSuccess)));
		assertTrue(TwitterStatusStub.STATUSES.toString(), TwitterStatusStub.STATUSES.contains("Hello from the message tab " + token));
		assertFalse(main.isFinishing());
	}

	@Test
	public void postsThroughTheMessageProxy() throws Exception {
		// Registers the proxy account that the preferences below refer to.
		MessageProxyStub.USERS.put("bob", "pw-bob");
		setPref(R.string.P_useProxyServer, true);
		setPref(R.string.P_proxyServer, "localhost/proxy");
		setPref(R.string.P_proxyUsername, "bob");
		setPref(R.string.P_proxyPassword, "pw-bob");
		URLyMain main = start();

		press(main, "Through the proxy");
		runPosting(main);

		assertTrue(statusLine(main), statusLine(main).endsWith(main.getString(R.string.postSuccess)));
		assertTrue(MessageProxyStub.MESSAGES.contains("Through the proxy"));
		// Confirms the message went only through the proxy.
		assertFalse(TwitterStatusStub.STATUSES.contains("Through the proxy"));
	}

	@Test
	public void errorsStopOrShowOnTheStatusLine() throws Exception {
		// Empty message: nothing is started.
		authoriseTwitter("unknown-token", "carol");
		URLyMain main = start();
		press(main, "");
		// An empty message starts nothing.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// An access token the service does not know: its refusal shows on the status line.
		press(main, "Refused");
		runPosting(main);
		// The token was never issued, so the service's refusal text ends the status line.
		assertTrue(statusLine(main), statusLine(main).endsWith("Could not authenticate you"));
		assertFalse(TwitterStatusStub.STATUSES.contains("Refused"));

		// Proxy chosen but not configured.
		setPref(R.string.P_useProxyServer, true);
		// Appends to "Refused", which is still in the field, so the message is not empty.
		press(main, " again");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(statusLine(main), statusLine(main).contains("not configured"));

		// Twitter not authorised.
		setPref(R.string.P_useProxyServer, false);
		// Clearing the secret alone is enough for the account to count as not authorised.
		setPref(R.string.P_twitterOAuthSecret, "");
		press(main, " again");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(statusLine(main), statusLine(main).contains("Authorize URLy for Twitter"));
	}

	@Test
	public void twiccaShowTweetClosesAfterPosting() throws Exception {
		String token = StubServer.issue("twitter");
		authoriseTwitter(token, "dave");
		Intent intent = new Intent("jp.r246.twicca.ACTION_SHOW_TWEET");
		// The mention comes from user_screen_name, and the USER_SCREEN_NAME extra matches the
		// signed-in account.
		intent.putExtra("user_screen_name", "erin");
		intent.putExtra("jp.r246.twicca.USER_SCREEN_NAME", "dave");
		URLyMain main = start(intent);

		press(main, "reply " + token);
		runPosting(main);

		assertTrue(TwitterStatusStub.STATUSES.contains("@erin reply " + token));
		// When started from the show-tweet action, the activity finishes after a successful post.
		assertTrue(main.isFinishing());
	}
}
