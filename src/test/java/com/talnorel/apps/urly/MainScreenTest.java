/*
 * Drives URLyMain's three tabs through their views, options menu, popups and dialogs, reading
 * results from Robolectric shadows: started intents, toasts, the clipboard, and the latest popup
 * window or alert dialog. Each test starts a fresh activity through AppTestBase, whose @Before
 * makes it a non-first start, and menu items are found by their numeric ids. Tab 0 holds the URL
 * fields, tab 1 the upload fields and tab 2 the message. Several tests switch tabs and then check
 * that buttons and menu items follow the current tab.
 */
package com.talnorel.apps.urly;

import static org.junit.Assert.assertArrayEquals;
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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SymbolAdapter;
import unnamed.WebUtils;

public class MainScreenTest extends AppTestBase {

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void focus(URLyMain main, View view) {
		// Both the view and the shadow's current focus are set, because the copy/paste button acts
		// on the focused field.
		view.requestFocus();
		shadowOf(main).setCurrentFocus(view);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String sharedText(URLyMain main) {
		// Sharing goes through a chooser that wraps a SEND intent, and the text of that inner
		// intent is returned.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static ViewGroup popupRows() {
		// This is the latest popup of the whole application, so it is only meaningful right after
		// the click that opens it.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void firstStartShowsDisclaimerAndThreeTabs() {
		// Clearing every preference undoes the @Before, which makes this a first start that shows
		// the disclaimer.
		prefs().clear().commit();
		URLyMain main = start();
		assertEquals(3, main.getTabWidget().getTabCount());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		main.getTabHost().setCurrentTab(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.postScrollView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shortenerScrollView).getVisibility());
		// An empty message leaves all 140 characters.
		assertEquals("140 / 140", text(main, R.id.postCharsLeftTextView));
	}

	@Test
	public void copyPasteButtonCopiesFilledFieldAndPastesIntoEmptyOne() {
		URLyMain main = start();
		EditText shortUrl = edit(main, R.id.shortURLEditText);
		focus(main, shortUrl);
		// With the focused field empty and the clipboard empty, the button only shows a toast.
		click(main, R.id.buttonBarImageButton1);
		assertEquals("Clipboard is empty.", ShadowToast.getTextOfLatestToast());

		EditText longUrl = edit(main, R.id.longURLEditText);
		longUrl.setText("http://example.com/page");
		focus(main, longUrl);
		// A filled focused field is copied to the clipboard.
		click(main, R.id.buttonBarImageButton1);
		ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://example.com/page", cm.getText().toString());

		focus(main, shortUrl);
		// An empty focused field receives the clipboard text.
		click(main, R.id.buttonBarImageButton1);
		assertEquals("http://example.com/page", shortUrl.getText().toString());
	}

	@Test
	public void middleAndRefreshButtonsFollowTheTab() {
		URLyMain main = start();
		click(main, R.id.buttonBarImageButton2);
		// On tab 0 the middle button opens Prefs, and the refresh button rejects "nodots" as
		// invalid.
		assertEquals(Prefs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		edit(main, R.id.longURLEditText).setText("nodots");
		click(main, R.id.buttonBarImageButton3);
		assertTrue(text(main, R.id.shorteningStatusTextView).endsWith("The long URL seems to be invalid."));

		main.getTabHost().setCurrentTab(1);
		click(main, R.id.buttonBarImageButton2);
		// On tab 1 the middle button opens a three-row popup. Its second row asks for a video with
		// request code 1 and closes the popup.
		ViewGroup rows = popupRows();
		assertEquals(3, rows.getChildCount());
		assertEquals(main.getString(R.string.menu_videoUpload), ((TextView) rows.getChildAt(1)).getText().toString());
		rows.getChildAt(1).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		assertEquals("video/*", pick.intent.getType());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void optionsMenuFollowsTheTab() {
		URLyMain main = start();
		RoboMenu menu = new RoboMenu(main);
		// onPrepareOptionsMenu is called directly on a fresh RoboMenu each time, so items from the
		// previous tab do not carry over.
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(4));
		// Item 10 stays disabled while the short-URL field is empty.
		assertFalse(menu.findItem(10).isEnabled());
		// Item 14 is absent here, but appears on tab 1 once a username is stored and an upload URL
		// is entered.
		assertNull(menu.findItem(14));
		assertNotNull(menu.findItem(17));

		// Written without idle, since it is only read at the next onPrepareOptionsMenu call.
		prefs().putString(main.getString(R.string.P_twitterUsername), "someone").commit();
		main.getTabHost().setCurrentTab(1);
		edit(main, R.id.uploadURLEditText).setText("http://files.example/a.png");
		main.onPrepareOptionsMenu(menu = new RoboMenu(main));
		assertNull(menu.findItem(4));
		// Item 16 is the forum-code toggle offered on the upload tab.
		assertEquals(main.getString(R.string.insertForumCode), menu.findItem(16).getTitle().toString());
		assertTrue(menu.findItem(10).isEnabled());
		assertNotNull(menu.findItem(14));

		main.getTabHost().setCurrentTab(2);
		main.onPrepareOptionsMenu(menu = new RoboMenu(main));
		// On tab 2 in this state, items 8 and 11 are disabled and item 9 is enabled.
		assertFalse(menu.findItem(8).isEnabled());
		assertTrue(menu.findItem(9).isEnabled());
		assertFalse(menu.findItem(11).isEnabled());
	}

	@Test
	public void optionsMenuEditsTheFields() {
		URLyMain main = start();
		edit(main, R.id.longURLEditText).setText("http://example.com/long");
		edit(main, R.id.shortURLEditText).setText("bit.ly/x");
		// Item 4 swaps the long-URL and short-URL fields.
		shadowOf(main).clickMenuItem(4);
		assertEquals("bit.ly/x", text(main, R.id.longURLEditText));
		assertEquals("http://example.com/long", text(main, R.id.shortURLEditText));

		edit(main, R.id.shortURLEditText).setText("bit.ly/x");
		shadowOf(main).clickMenuItem(10);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://bit.ly/x", view.getDataString());

		main.getTabHost().setCurrentTab(1);
		edit(main, R.id.uploadURLEditText).setText("http://files.example/a.png");
		edit(main, R.id.uploadMessagePostEditText).setText("my picture");
		shadowOf(main).clickMenuItem(16);
		// Item 16 wraps the upload URL in [img] tags, and a second click removes them.
		assertEquals("[img]http://files.example/a.png[/img]", text(main, R.id.uploadURLEditText));
		shadowOf(main).clickMenuItem(16);
		assertEquals("http://files.example/a.png", text(main, R.id.uploadURLEditText));

		main.getTabHost().setCurrentTab(2);
		EditText post = edit(main, R.id.postMessageEditText);
		post.setText("see ");
		post.setSelection(4);
		// Items 11 and 9 together put the upload message and then the upload URL after "see ",
		// with no separator between them.
		shadowOf(main).clickMenuItem(11);
		shadowOf(main).clickMenuItem(9);
		assertEquals("see my picturehttp://files.example/a.png", post.getText().toString());

		shadowOf(main).clickMenuItem(8);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 8 offers two choices, and the second one appends the short URL.
		assertEquals(2, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(1);
		assertTrue(post.getText().toString().endsWith("bit.ly/x"));

		// Item 1 clears the message.
		shadowOf(main).clickMenuItem(1);
		assertEquals("", post.getText().toString());
	}

	@Test
	public void optionsMenuDialogsCacheAndLicenses() throws Exception {
		URLyMain main = start();
		shadowOf(main).clickMenuItem(3);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		String aboutText = ((TextView) about.findViewById(R.id.aboutBody)).getText().toString();
		assertTrue(aboutText.length() > 0);
		// The about body has text and does not begin with a bare link.
		assertFalse(aboutText.startsWith("http://"));

		File cached = new File(main.getCacheDir(), "old.jpg");
		assertTrue(cached.createNewFile());
		// Item 12 deletes the file placed in the cache directory.
		shadowOf(main).clickMenuItem(12);
		assertFalse(cached.exists());

		shadowOf(main).clickMenuItem(13);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(feedback).getItems().length);
		// The second feedback choice switches to the message tab with a mention already filled in.
		shadowOf(feedback).clickOnItem(1);
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("@example_app ", text(main, R.id.postMessageEditText));

		shadowOf(main).clickMenuItem(17);
		Intent licensesIntent = shadowOf(main).getNextStartedActivity();
		Licenses licenses = Robolectric.buildActivity(Licenses.class, licensesIntent).setup().get();
		ListView list = licenses.getListView();
		// performItemClick needs a row view, so the adapter's first row is built for it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		String licence = ((TextView) Licenses.getDialog(licenses).findViewById(R.id.licenseBody)).getText().toString();
		assertTrue(licence.contains("Apache License"));
		// The first licence entry shows the full Apache License text, more than 5000 characters.
		assertTrue(licence.length() > 5000);
	}

	@Test
	public void shareButtonOffersTitleAndLinkPopup() {
		URLyMain main = start();
		edit(main, R.id.shortURLEditText).setText("http://bit.ly/x");
		click(main, R.id.shorteningShareButton);
		assertEquals("http://bit.ly/x", sharedText(main));

		((TextView) main.findViewById(R.id.longURLTitleText)).setText("A page");
		click(main, R.id.shorteningShareButton);
		ViewGroup rows = popupRows();
		// Once a page title is present, sharing asks through a two-row popup, and its first row
		// shares "title - link".
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		assertEquals("A page - http://bit.ly/x", sharedText(main));

		main.getTabHost().setCurrentTab(2);
		edit(main, R.id.postMessageEditText).setText(" hello ");
		click(main, R.id.postShareButton);
		// The message is trimmed before it is shared.
		assertEquals("hello", sharedText(main));
	}

	@Test
	public void symbolIsInsertedAtTheMessageCursor() {
		URLyMain main = start();
		main.getTabHost().setCurrentTab(2);
		EditText post = edit(main, R.id.postMessageEditText);
		post.setText("ab");
		post.setSelection(1);
		click(main, R.id.postSymbolsButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(R.id.gridview);
		// Picks position 2 in the grid; the symbol goes in at the cursor between a and b, and the
		// dialog closes.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		idle();
		assertEquals("a" + SymbolAdapter.symbols[2] + "b", post.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void countersShowCharactersLeft() {
		URLyMain main = start();
		// 150 characters built from a zero-filled char array give 140 − 150 = −10, and the counter
		// turns to colour 0xffff0b00.
		edit(main, R.id.postMessageEditText).setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals("-10 / 140", text(main, R.id.postCharsLeftTextView));
		assertEquals(0xffff0b00, ((TextView) main.findViewById(R.id.postCharsLeftTextView)).getCurrentTextColor());

		edit(main, R.id.uploadMessagePostEditText).setText("hello");
		assertEquals("135 / 140", text(main, R.id.uploadMessageCharsLeftTextView));
		CheckBox copy = (CheckBox) main.findViewById(R.id.uploadCopyCheckbox);
		assertFalse(copy.isChecked());
		// Checking the copy box lowers the limit from 140 to 110, so 110 − 5 = 105 are left.
		copy.setChecked(true);
		assertEquals("105 / 110", text(main, R.id.uploadMessageCharsLeftTextView));
	}

	@Test
	public void otherSharedTextAndTwiccaTweetsGoToTheMessage() {
		URLyMain main = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "read http://example.com/a now"));
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("read http://example.com/a now", text(main, R.id.postMessageEditText));
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// The show-tweet action fills in a mention of the given screen name followed by a space.
		main = start(new Intent("jp.r246.twicca.ACTION_SHOW_TWEET").putExtra("user_screen_name", "alice"));
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("@alice ", text(main, R.id.postMessageEditText));
	}

	@Test
	public void upgradeMergesNewServicesInFrontOfTheInactiveMarker() {
		String store = context().getString(R.string.P_servicesStore);
		// In the store, "#" separates entries and ">" marks where the inactive ones begin; setting
		// lastVersion to v0 forces the upgrade path.
		prefs().putString(store, "goo.gl#bit.ly#>#j.mp#gone.example").putString("lastVersion", "v0").commit();
		URLyMain main = start();
		// New services are inserted before ">", and the active entries keep their order.
		// gone.example is dropped, and the spinner shows only the 9 entries before ">".
		assertEquals("goo.gl#bit.ly#kcy.me#fwd4.me#Yourls#ShURLy#CloudApp#tinysong.com#youtu.be#>#j.mp",
				PreferenceManager.getDefaultSharedPreferences(context()).getString(store, ""));
		Spinner spinner = (Spinner) main.findViewById(R.id.shorteningServiceSpinner);
		assertEquals(9, spinner.getCount());
		assertEquals("goo.gl", spinner.getItemAtPosition(0));
	}

	@Test
	public void webUtilsListAndUrlRules() {
		assertEquals("http://example.com", WebUtils.ensureHttpPrefix("example.com/"));
		assertEquals("https://example.com/a", WebUtils.ensureHttpPrefix("https://example.com/a"));
		// With true, the entry that begins with ">" is dropped while d after it is kept: a#b#>c#d
		// gives a, b, d.
		assertArrayEquals(new String[] { "a", "b", "d" }, WebUtils.splitHashList("a#b#>c#d", true));
	}
}
