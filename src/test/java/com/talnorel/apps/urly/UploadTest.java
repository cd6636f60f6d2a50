/*
 * Drives URLyMain's upload tab end to end under Robolectric. pick answers the file picker with a
 * file URI, select chooses the service, and upload presses the button and hands off to runUpload.
 * runUpload waits for main's request-code-3 start, runs the FileUpload it names until it finishes
 * and returns its result to main. Order matters: main only starts FileUpload once a file is set,
 * and runUpload alone serves cases where main starts the upload itself. Success is judged by
 * fetching the returned URL and comparing its bytes with the file, plus the fields, clipboard and
 * tabs, and the results main returns to API_UPLOAD, twicca and AndFTP intents.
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShortenerStub;
import stubs.StubServer;
import stubs.UploadStub;

public class UploadTest extends AppTestBase {
	/**
	 * Files made by file() live in a folder the rule deletes after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A user signed in to Twitter. */
	@Before
	public void signedInToTwitter() {
		// The token comes from StubServer.issue; tests later replace it with "" or "revoked" to
		// provoke missing-login and rejected-login errors.
		setPref(R.string.P_twitterOAuthToken, StubServer.issue("twitter"));
		setPref(R.string.P_twitterOAuthSecret, "secret");
		setPref(R.string.P_twitterUsername, "alice");
	}

	/**
	 * Names ending in .jpg get a real JPEG of the given size, so the app can report its
	 * dimensions; other names get width times height bytes, so 30x30 gives a 900-byte file.
	 */
	private File file(String name, int width, int height) throws Exception {
		File file = tmp.newFile(name);
		if (name.endsWith(".jpg"))
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		else
			Files.write(file.toPath(), new byte[width * height]);
		return file;
	}

	private static URLyMain pick(File file, int item) {
		return pick(start(), file, item);
	}

	/** Picks the file through the upload tab's popup item (0 image, 1 video, 2 file). */
	private static URLyMain pick(URLyMain main, File file, int item) {
		// Tab 1 is the upload tab. The button opens a popup whose child at index item is clicked,
		// and the picker it starts is answered with RESULT_OK and the file's URI as data.
		main.getTabHost().setCurrentTab(1);
		main.findViewById(R.id.buttonBarImageButton2).performClick();
		idle();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
		return main;
	}

	private static Spinner services(URLyMain main) {
		return (Spinner) main.findViewById(R.id.uploadServiceSpinner);
	}

	private static void select(URLyMain main, String service) {
		Spinner spinner = services(main);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(service))
				spinner.setSelection(i);
		idle();
		assertEquals(service, main.selectedUploadService);
	}

	/** Waits for UploadTask to start an activity for a result. */
	private static IntentForResult started(URLyMain main) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 seconds, idling each time; returns null if main
		// started nothing in that time.
		for (int i = 0; i < 200; i++) {
			idle();
			IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			if (started != null)
				return started;
			Thread.sleep(25);
		}
		return null;
	}

	/** Presses upload on the upload tab, runs the FileUpload it starts and hands back its result. */
	private static Intent upload(URLyMain main) throws InterruptedException {
		main.getTabHost().setCurrentTab(1);
		idle();
		main.findViewById(R.id.buttonBarImageButton3).performClick();
		return runUpload(main);
	}

	private static Intent runUpload(URLyMain main) throws InterruptedException {
		IntentForResult started = started(main);
		// Code 3 is main's upload request; ShorteningTest feeds main the same code to simulate an
		// upload result.
		assertEquals(3, started.requestCode);
		FileUpload upload = Robolectric.buildActivity(FileUpload.class, started.intent).setup().get();
		// Waits at most 400 polls of 25 ms, 10 seconds; the result is read and delivered whether
		// or not FileUpload finished.
		for (int i = 0; i < 400 && !upload.isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		Intent result = shadowOf(upload).getResultIntent();
		shadowOf(main).receiveResult(started.intent, shadowOf(upload).getResultCode(), result);
		idle();
		return result;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Waits until the upload tab's status line contains the text. */
	private static String status(URLyMain main, String expected) throws InterruptedException {
		// Returns the status after up to 200 polls of 25 ms even without a match, leaving the
		// check to the caller; an empty expected string matches at once.
		for (int i = 0; i < 200 && !text(main, R.id.uploadStatusTextView).contains(expected); i++) {
			Thread.sleep(25);
			idle();
		}
		return text(main, R.id.uploadStatusTextView);
	}

	/** The file URL of a successful upload's result. */
	private static String succeeded(Intent result) {
		// The status extra is the assertion message, so a failed upload reports its reason.
		assertTrue(result.getStringExtra("status"), result.getBooleanExtra("success", false));
		return result.getStringExtra("status");
	}

	private static void assertServed(File file, String url) throws Exception {
		assertTrue(url, java.util.Arrays.equals(Files.readAllBytes(file.toPath()), fetch(url)));
	}

	private static String[] items(Spinner spinner) {
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) spinner.getItemAtPosition(i);
		return items;
	}

	@Test
	public void pickedImageIsUploadedAndItsUrlOffered() throws Exception {
		File image = file("photo.jpg", 320, 240);
		setPref(R.string.P_clipboardFileCheckbox, true);
		URLyMain main = pick(image, 0);
		// The size line ends with the image's pixel size, read from the JPEG.
		assertTrue(text(main, R.id.filesizeTextView).endsWith("(320x240)"));
		select(main, "Twitpic");
		((TextView) main.findViewById(R.id.uploadMessagePostEditText)).setText("Look");
		// The copy box and clipboard preference make main copy the URL, switch to tab 2 and put
		// the message followed by the URL in the post field.
		main.findViewById(R.id.uploadCopyCheckbox).performClick();
		Intent result = upload(main);

		assertTrue(result.getBooleanExtra("success", false));
		String url = text(main, R.id.uploadURLEditText);
		assertTrue(url, url.startsWith("http://api.twitpic.com/"));
		assertEquals(url, result.getStringExtra("status"));
		assertTrue(status(main, "").contains("Uploaded to Twitpic."));
		// UploadStub records the sent form fields by host, so this shows the typed message reached
		// Twitpic.
		assertEquals("Look", UploadStub.FIELDS.get("api.twitpic.com").get("message"));
		assertServed(image, url);
		assertEquals(url, ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("Look " + url, text(main, R.id.postMessageEditText));
	}

	@Test
	public void resizedUploadSendsJpegOfChosenSize() throws Exception {
		URLyMain main = pick(file("big.jpg", 1600, 1200), 0);
		assertTrue(text(main, R.id.filesizeTextView).endsWith("(1600x1200)"));
		main.findViewById(R.id.uploadImageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the 800x600 entry by the index of its label in the resize dialog.
		shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf("800x600"));
		select(main, "ImageShack");
		succeeded(upload(main));

		String url = text(main, R.id.uploadURLEditText);
		assertTrue(url, url.startsWith("http://www.imageshack.us/"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Decoding only the bounds reads the served file's type and size without building the
		// bitmap, which shows the 1600x1200 image was resized before upload.
		bounds.inJustDecodeBounds = true;
		byte[] served = fetch(url);
		BitmapFactory.decodeByteArray(served, 0, served.length, bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(800, bounds.outWidth);
		assertEquals(600, bounds.outHeight);
	}

	@Test
	public void fileThatIsPickedAfterASharedOneIsTheOneUploaded() throws Exception {
		File picked = file("picked.jpg", 64, 48);
		// The shared file loads first; the later pick must replace it, and the served bytes show
		// only the picked file went up.
		URLyMain main = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("shared.jpg", 320, 240))));
		select(pick(main, picked, 0), "ImageShack");
		assertServed(picked, succeeded(upload(main)));
	}

	@Test
	public void videoAndOtherFilesAreOfferedOnlyTheirServicesAndUploaded() throws Exception {
		setPref(R.string.P_dropboxOAuthToken, StubServer.issue("dropbox"));
		setPref(R.string.P_dropboxOAuthSecret, "secret");
		setPref(R.string.P_dropboxUID, "42");
		// With UID 42 and folder /Public/clips the file URL becomes /u/42/clips/clip.mp4, so the
		// /Public part is dropped.
		setPref(R.string.P_dropboxFolderURL, "/Public/clips");
		// No Box folder chosen: the upload goes to the Box root
		setPref(R.string.P_boxAuthToken, StubServer.issue("box"));
		File video = file("clip.mp4", 64, 64);
		URLyMain main = pick(video, 1);
		// A video offers this list in this order; the list for other files below adds CloudApp and
		// leaves out the image hosts.
		assertEquals("ImageShack|Dropbox|Box|Twitpic|Yfrog|Pikchur|ifile.it|Posterous|AndFTP", String.join("|", items(services(main))));
		select(main, "Dropbox");
		succeeded(upload(main));
		assertEquals("http://dl.dropbox.com/u/42/clips/clip.mp4", text(main, R.id.uploadURLEditText));
		assertServed(video, text(main, R.id.uploadURLEditText));

		File other = file("notes.zip", 30, 30);
		main = pick(other, 2);
		assertEquals("Dropbox|Box|CloudApp|ifile.it|Posterous|AndFTP", String.join("|", items(services(main))));
		select(main, "Box");
		succeeded(upload(main));
		assertTrue(text(main, R.id.uploadURLEditText).startsWith("http://www.box.net/shared/"));
		assertServed(other, text(main, R.id.uploadURLEditText));
	}

	/** One upload per answer format: multi-step, S3 redirect, raw body, and OAuth or token forms. */
	@Test
	public void eachAnswerFormatGivesTheFileUrl() throws Exception {
		ShortenerStub.ACCOUNTS.add("bob@example.com:pw");
		setPref(R.string.P_cloudApp_mail, "bob@example.com");
		setPref(R.string.P_cloudApp_password, "pw");
		setPref(R.string.P_gallery3URL, "http://localhost/gallery3");
		setPref(R.string.P_gallery3_apikey, StubServer.issue("gallery3"));
		setPref(R.string.P_gallery3AlbumURL, "http://localhost/gallery3/index.php/rest/item/1");
		setPref(R.string.P_ifileit_apikey, StubServer.issue("ifile"));
		setPref(R.string.P_imgurOAuthToken, StubServer.issue("imgur"));
		setPref(R.string.P_imgurOAuthSecret, "secret");
		setPref(R.string.P_picplzOAuthToken, StubServer.issue("picplz"));
		File image = file("photo.jpg", 200, 100);
		URLyMain main = pick(image, 0);
		// Each row is a service and the prefix of its file URL; the one picked image goes through
		// every service in turn, and each served copy must match it.
		String[][] expected = { { "CloudApp", "http://f.cl.ly/items/" }, { "Gallery3", "http://localhost/gallery3/var/albums/" },
				{ "Plixi", "http://api.plixi.com/" }, { "ifile.it", "http://ifile.it/" }, { "min.us", "http://i.min.us/i" },
				{ "Imgur", "http://api.imgur.com/" }, { "picplz", "http://api.picplz.com/" } };
		for (String[] service : expected) {
			select(main, service[0]);
			Intent result = upload(main);
			String url = text(main, R.id.uploadURLEditText);
			assertTrue(service[0] + ": " + result.getStringExtra("status"), url.startsWith(service[1]));
			assertServed(image, url);
		}
	}

	@Test
	public void gallery3BehindHttpAuthenticationTakesTheUpload() throws Exception {
		setPref(R.string.P_gallery3URL, "http://localhost/gallery3/private");
		setPref(R.string.P_gallery3_apikey, StubServer.issue("gallery3"));
		setPref(R.string.P_gallery3HttpUser, "photos");
		setPref(R.string.P_gallery3HttpPW, "gallery-pw");
		click(box(open(), R.string.P_gallery3AlbumStatus));
		shadowOf(dialog()).clickOnItem(1);
		// Album item 1 of the dialog is stored as item 2 under the private server's REST path
		// before any upload.
		assertEquals("http://localhost/gallery3/private/index.php/rest/item/2", stored(R.string.P_gallery3AlbumURL));
		File image = file("photo.jpg", 64, 48);
		URLyMain main = pick(image, 0);
		select(main, "Gallery3");
		assertServed(image, succeeded(upload(main)));
	}

	@Test
	public void errorsTheUploadChecksAreShown() throws Exception {
		URLyMain main = start();
		main.getTabHost().setCurrentTab(1);
		idle();
		// With no file picked, pressing upload only sets a status message.
		main.findViewById(R.id.buttonBarImageButton3).performClick();
		assertTrue(status(main, "first").contains("Please select a file to upload, first."));

		// An empty Twitter token makes Yfrog report missing authorization; the other rows lack
		// their own preferences.
		setPref(R.string.P_twitterOAuthToken, "");
		main = pick(file("photo.jpg", 32, 32), 0);
		String[][] errors = { { "Dropbox", "You need to perform Dropbox authorization in preferences, first." },
				{ "Box", "You need to perform Box authorization in preferences, first." },
				{ "picplz", "You need to perform picplz authorization in preferences, first." },
				{ "CloudApp", "You need to enter your CloudApp E-Mail address and password in the preferences." },
				{ "Yfrog", "You need to authorize URLy for Twitter in the preferences, first." },
				{ "AndFTP", "You have to enter FTP server details in preferences." },
				{ "Gallery3", "You have to enter Gallery3 server details and select an album in preferences." } };
		for (String[] error : errors) {
			select(main, error[0]);
			main.findViewById(R.id.buttonBarImageButton3).performClick();
			assertTrue(error[0], status(main, error[1]).contains(error[1]));
		}

		// A "revoked" token is turned away by Twitpic, so FileUpload returns success false, the
		// status carries the 401 text and the URL field stays empty.
		setPref(R.string.P_twitterOAuthToken, "revoked");
		select(main, "Twitpic");
		Intent result = upload(main);
		assertFalse(result.getBooleanExtra("success", true));
		assertTrue(status(main, "").contains("401 Unauthorized: Could not authenticate you."));
		assertEquals("", text(main, R.id.uploadURLEditText));
	}

	@Test
	public void sharedFileIsUploadedAtOnceWithinTheSizeLimitOrWhenResized() throws Exception {
		setPref(R.string.P_autoperformUploadCheckbox, true);
		File image = tmp.newFile("noise.jpg");
		BufferedImage noise = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
		// Random pixels from a fixed seed make a JPEG that compresses poorly and has the same size
		// on every run.
		java.util.Random random = new java.util.Random(1);
		for (int x = 0; x < 1600; x++)
			for (int y = 0; y < 1200; y++)
				noise.setRGB(x, y, random.nextInt());
		ImageIO.write(noise, "jpg", image);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		// The limit is in kilobytes. length/1024 - 1 is just under the file, so nothing starts; +1
		// is just over, so the upload starts on its own. For a 1,500,000-byte file that is 1463
		// against 1465.
		setPref(R.string.P_autoUploadMaxFileSize, String.valueOf(image.length() / 1024 - 1));
		URLyMain main = start(share);
		// The sleep gives background work time to start an upload before the check that none was
		// started.
		Thread.sleep(300);
		idle();
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		setPref(R.string.P_autoUploadMaxFileSize, String.valueOf(image.length() / 1024 + 1));
		main = start(share);
		succeeded(runUpload(main));
		assertServed(image, text(main, R.id.uploadURLEditText));

		setPref(R.string.P_autoUploadMaxFileSize, String.valueOf(image.length() / 1024 - 1));
		// Over the limit again but with a 640 resize, the 1600x1200 image becomes 640x480, keeping
		// 4:3, and is uploaded.
		setPref(R.string.P_resizeBeforeAutoUpload, "640");
		main = start(share);
		assertTrue(text(main, R.id.selectedResizeOptionTextView).contains("640x480"));
		succeeded(runUpload(main));
	}

	@Test
	public void apiUploadReturnsTheUrlOrTheFailureToTheCaller() throws Exception {
		File image = file("photo.jpg", 32, 32);
		setPref(R.string.P_altAPIUploadSelection, "ImageShack");
		Intent api = new Intent("com.talnorel.apps.urly.API_UPLOAD").setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		// The API_UPLOAD action must resolve both with and without a MIME type.
		assertNotNull(context().getPackageManager().resolveActivity(api, 0));
		assertNotNull(context().getPackageManager().resolveActivity(new Intent(api.getAction()), 0));
		URLyMain main = start(api);
		assertEquals(1, main.getTabHost().getCurrentTab());
		upload(main);
		// For API_UPLOAD main finishes itself and returns success, the file URL as an extra and
		// the same URL as data.
		assertTrue(main.isFinishing());
		Intent result = shadowOf(main).getResultIntent();
		assertTrue(result.getBooleanExtra("success", false));
		assertEquals(result.getStringExtra("fileURL"), result.getDataString());
		assertServed(image, result.getStringExtra("fileURL"));

		setPref(R.string.P_altAPIUploadSelection, "Twitpic");
		setPref(R.string.P_twitterOAuthToken, "revoked");
		main = start(api);
		upload(main);
		result = shadowOf(main).getResultIntent();
		assertFalse(result.getBooleanExtra("success", true));
		// On failure the fileURL extra is empty, not missing, and the status explains why.
		assertEquals("", result.getStringExtra("fileURL"));
		assertTrue(result.getStringExtra("status").contains("Could not authenticate you."));
	}

	@Test
	public void twiccaUploadReturnsTheUrlAsDataOrNothing() throws Exception {
		File image = file("photo.jpg", 32, 32);
		Intent twicca = new Intent("jp.r246.twicca.ACTION_UPLOAD").setDataAndType(Uri.fromFile(image), "image/jpeg")
				.putExtra("jp.r246.twicca.USER_SCREEN_NAME", "alice");
		URLyMain main = start(twicca);
		select(main, "Twitpic");
		upload(main);
		assertTrue(main.isFinishing());
		// The twicca caller gets RESULT_OK with the file URL as data; after a failure main still
		// finishes but sets no result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertServed(image, shadowOf(main).getResultIntent().getDataString());

		setPref(R.string.P_twitterOAuthToken, "revoked");
		main = start(twicca);
		select(main, "Twitpic");
		upload(main);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getResultIntent());
	}

	@Test
	public void andFtpGetsTheFileAndItsTransferStatusGivesTheUrl() throws Exception {
		setPref(R.string.P_andftp_server, "ftp://files.example.org");
		setPref(R.string.P_andftp_username, "bob");
		URLyMain main = pick(file("my pic.jpg", 32, 32), 0);
		select(main, "AndFTP");
		main.findViewById(R.id.buttonBarImageButton3).performClick();
		// Before AndFTP is registered, main reports it missing and starts nothing.
		assertTrue(status(main, "AndFTP").contains("Couldn't find AndFTP. Install from market or website."));

		ComponentName andFtp = new ComponentName("lysesoft.andftp", "lysesoft.andftp.FTPActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("ftp");
		filter.addDataScheme("sftp");
		filter.addDataType("vnd.android.cursor.dir/lysesoft.andftp.uri");
		// Registers an AndFTP activity with a pick filter for ftp and sftp data of AndFTP's type,
		// so main's intent now resolves.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(andFtp);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(andFtp, filter);
		// server, transfer status
		String[][] transfers = { { "ftp://files.example.org", "COMPLETED" }, { "sftp://files.example.org", "COMPLETED" }, { "ftp://files.example.org", "FAILED" } };
		for (String[] transfer : transfers) {
			setPref(R.string.P_andftp_server, transfer[0]);
			main.findViewById(R.id.buttonBarImageButton3).performClick();
			IntentForResult started = started(main);
			// Code 5 is the AndFTP request; its data is the server, and the user name and a local
			// copy of the file go as extras.
			assertEquals(5, started.requestCode);
			assertEquals(transfer[0], started.intent.getDataString());
			assertEquals("bob", started.intent.getStringExtra("ftp_username"));
			assertTrue(new File(started.intent.getStringExtra("local_file1")).exists());
			shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("TRANSFERSTATUS", transfer[1]));
			idle();
			// A completed transfer gives an http URL on the same host, with the space in the name
			// escaped as %20, for sftp too; a failed one changes only the status.
			if (transfer[1].equals("COMPLETED"))
				assertEquals("http://files.example.org/my%20pic.jpg", text(main, R.id.uploadURLEditText));
		}
		// The last transfer failed, so the status line ends on the failure text.
		assertTrue(text(main, R.id.uploadStatusTextView).contains("FTP transfer failed."));
	}
}
