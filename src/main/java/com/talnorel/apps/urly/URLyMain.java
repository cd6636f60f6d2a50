/*
 * Hosts the three-tab screen for shortening a URL, uploading a file and posting a message.
 * onCreate builds the tabs, loads each preference into a field through applyPreference and then
 * routes the launching intent to prepareFileUpload, handleSharedText or pasteFromClipboard.
 * Network work runs in ShorteningProgress and PostProgress, started for a result, and in
 * UploadTask. onActivityResult sorts their answers by request code and writes them back into the
 * tab widgets. The static accessor methods give the listener and task classes access to the
 * private state. Widgets must be looked up before the applyPreference calls that update them,
 * because several preference branches write straight into views.
 */
package com.talnorel.apps.urly;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResizeOptionClickListener;
import unnamed.ActionItem;
import unnamed.AlphanumericInputFilter;
import unnamed.CancelDialogListener;
import unnamed.ShowResizeOptionsClickListener;
import unnamed.PickImageClickListener;
import unnamed.CloseDialogListener;
import unnamed.SongSelectionListener;
import unnamed.DismissDialogListener;
import unnamed.ExifReader;
import unnamed.SharePostClickListener;
import unnamed.InsertOrReplaceDialogListener;
import unnamed.ShareTitleLinkClickListener;
import unnamed.CopyPasteClickListener;
import unnamed.PickFileClickListener;
import unnamed.PickVideoClickListener;
import unnamed.PostMessageTextWatcher;
import unnamed.SharePostUrlClickListener;
import unnamed.ShareLinkClickListener;
import unnamed.FeedbackDialogClickListener;
import unnamed.ShortenPostUrlsClickListener;
import unnamed.QuickActionPopup;
import unnamed.ShareUploadUrlClickListener;
import unnamed.ShortenResult;
import unnamed.ShorteningServiceSelectedListener;
import unnamed.ShareShortUrlClickListener;
import unnamed.SymbolsDialogClickListener;
import unnamed.TabActionButtonClickListener;
import unnamed.TabChangeListener;
import unnamed.TabGoClickListener;
import unnamed.ToggleCheckedListener;
import unnamed.ShortenLongPostClickListener;
import unnamed.UploadMessageTextWatcher;
import unnamed.UploadServiceSelectedListener;
import unnamed.UploadTask;
import unnamed.UrlShortener;
import unnamed.WebUtils;

/**
 * Implements the preference listener so edits made in Prefs reach applyPreference while this
 * instance is registered, which lasts from onCreate until finish unregisters it.
 */
public class URLyMain extends TabActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Text colour of the character counters while the count left is zero or more.
	 */
	private static final int grayColor = Color.parseColor("#686868");

	/**
	 * Text colour of the character counters once the message is longer than the limit and the
	 * count left is negative.
	 */
	private static final int redColor = Color.parseColor("#ff0b00");

	/**
	 * One reader is shared by all instances; prepareFileUpload calls getOrientation and then
	 * getRotation on it, so the rotation read belongs to the path just read.
	 */
	private static final ExifReader exifReader = ExifReader.getInstance();

	/**
	 * Filled from string resources in onCreate. Entries 0 and 1 become the titles of the two share
	 * action items and the two choices of the insert dialog.
	 */
	private static final String[] pageTitleOptions = new String[3];

	private String kcymeApiKey;

	private String fwd4meApiKey;

	private String cloudAppMail;

	private String cloudAppPassword;

	private View buttonBarSep1;

	private View buttonBarSep2;

	private TextView shorteningStatusText;

	private TextView postMessageHeading;

	private ImageView shorteningStatusIcon;

	private ImageButton shorteningShareButton;

	private ImageButton copyPasteButton;

	private ImageButton tabActionButton;

	private ImageButton goButton;

	private LinearLayout uploadCopyLayout;

	/**
	 * Pixel limits read from an integer resource. showResizeOptions reads indices 1 to 5, so the
	 * array needs at least six entries.
	 */
	private int[] resizeOptions;

	private LayoutInflater layoutInflater;

	private SharedPreferences preferences;

	// Settings
	private boolean shareAfterShorten;

	private boolean anonymise;

	private boolean addPrefix;

	private boolean removePrefix;

	/**
	 * Shortening services joined with '#'. Tokens after the first token that starts with '>' are
	 * inactive and are left out of the spinner.
	 */
	private String servicesStore;

	/**
	 * Same '#'-joined format as servicesStore, for the upload services.
	 */
	private String uploadServicesStore;

	/**
	 * Services shown in the shortening spinner, in stored order; indexOfService looks positions up
	 * in this array.
	 */
	private String[] shortenServices;

	private boolean firstStart;

	private boolean versionChanged;

	private boolean customPrompt;

	private boolean pasteFromClipboardOnStart;

	private boolean autoperform;

	private boolean useYoutube;

	private boolean removeFilePrefix;

	private boolean autoperformUpload;

	private EditText longUrlEdit;

	private TextView pageTitleText;

	private EditText customUrlEdit;

	private EditText passwordEdit;

	private EditText shortUrlEdit;

	private Spinner shorteningSpinner;

	private LinearLayout passwordLayout;

	private TabHost tabHost;

	private ShortenResult shortenResult;

	private Intent intent;

	private Uri uploadFileUri;

	private Bundle intentExtras;

	private String shortenProgressHeading;

	private String shortenProgressMessage;

	/**
	 * Full shortening service list from resources; the fallback whenever the stored list yields no
	 * active service.
	 */
	private String[] services;

	/**
	 * Public so other classes can write it. It is saved in onSaveInstanceState and compared by
	 * name, for example against AndFTP in startUploadTask.
	 */
	public String selectedUploadService;

	private EditText uploadUrlEdit;

	private TextView uploadStatusText;

	private ImageView uploadStatusIcon;

	private String postProgressHeading;

	private String postProgressMessage;

	private TextView postCharsLeftText;

	private EditText postMessageEdit;

	private ImageButton postShareButton;

	private TextView postStatusText;

	private ImageView postStatusIcon;

	private CheckBox uploadCopyCheckbox;

	private Button postShortenButton;

	private ImageButton postUrlsButton;

	private Button postSymbolsButton;

	private EditText postUrlEdit;

	private ImageButton postUrlShareButton;

	private String songProgressHeading;

	private String songProgressMessage;

	private TextView uploadCharsLeftText;

	private EditText uploadMessageEdit;

	private Spinner uploadServiceSpinner;

	private ImageButton uploadShareButton;

	private ImageView uploadImageView;

	private TextView filenameText;

	private TextView resizeOptionText;

	private boolean shortenFileUrl;

	private boolean shortenFileUrlDefault;

	private String mimeType;

	private boolean isImageUpload;

	private boolean isVideoUpload;

	private File uploadFile;

	private String[] fileUploadServices;

	private String[] validUploadServices;

	/**
	 * Character limit of the upload message, 140 or 110 depending on the copy-to-message checkbox.
	 */
	private int maxChars;

	private String fileInfo;

	private TextView filesizeText;

	private QuickActionPopup actionPopup;

	// Context menu items
	private ActionItem titleLinkItem;

	private ActionItem linkItem;

	private ActionItem imageItem;

	private ActionItem videoItem;

	private ActionItem fileItem;

	private ContentResolver contentResolver;

	private String resizeNoneLabel;

	private String resizeInstructions;

	private String fileSizeLabel;

	private String resizeTargetLabel;

	private String selectFileHint;

	private String songQueryHint;

	private String songResultHeading;

	private String longUrlHint;

	private String yourlsServer;

	private String yourlsApiKey;

	private String shurlyServer;

	private String kcymeUsername;

	/**
	 * True while a file should be uploaded without waiting for the user; set by
	 * prepareFileUpload(true) and through setUploadPending.
	 */
	private boolean uploadPending = false;
	/**
	 * Labels of the last resize dialog in display order. Entry 0 is always the none label, so list
	 * indices do not match resizeOptions indices.
	 */
	private ArrayList<String> resizeOptionsList = new ArrayList<String>(8);
	/**
	 * Pixel limit applied before an automatic upload; 0 means no resize, and the upload then
	 * depends on autoUploadMaxSize.
	 */
	private int resizeBeforeAutoUpload = 0;
	/**
	 * Size limit for an automatic upload without resize, compared against the file length after
	 * multiplying by 1024.
	 */
	private int autoUploadMaxSize = 0;
	/**
	 * Pixel limit preselected as the resize target of a manual upload; 0 leaves the image at full
	 * size.
	 */
	private int defaultResizeOption = 0;
	private boolean fetchPageTitle = true;
	private boolean copyToMessageTab = false;
	private String pageTitleSeparator = "";
	/**
	 * Stored choice of how a short URL is shared; the fallback is 2 whenever the stored value does
	 * not parse.
	 */
	private int sharePageTitleSelection = 2;
	/**
	 * 2 asks the user, 0 inserts the page title, separator and short URL, and any other value
	 * inserts the short URL alone.
	 */
	private int insertPageTitleSelection = 2;
	private int defaultTab = 0;

	private String shareShortenerMessage = "";
	private String shareFileMessage = "";
	private String sharePostMessage = "";
	private boolean showButtonSeparator = true;
	private String andftpServer = "";
	private String andftpUsername = "";
	private String andftpPassword = "";
	private String andftpPath = "";
	private String andftpHttpServer = "";
	private String gallery3Url = "";
	private String gallery3AlbumUrl = "";
	private String gallery3ApiKey = "";
	private boolean copyShortUrlToClipboard = false;
	private boolean copyFileUrlToClipboard = false;
	/**
	 * True when onCreate got a saved state bundle holding the appResume key that
	 * onSaveInstanceState writes.
	 */
	private boolean restored = false;
	private String versionName = "";
	/**
	 * Label placed in front of every status line on all three tabs.
	 */
	private String shorteningStatusPrefix = "";
	/**
	 * Last code given to setShorteningStatusIcon (0 busy, 1 online, 2 invisible), kept so
	 * onSaveInstanceState can restore the icon.
	 */
	private int shorteningStatusCode = 2;
	/**
	 * Starts empty so the line-by-line concatenation in onCreate builds on "" rather than on null.
	 */
	private String sharedText = "";

	public String selectedService = "";

	private String picplzToken = "";

	private String ifileitApiKey = "";

	private String dropboxToken = "";

	private String dropboxSecret = "";

	private String boxToken = "";

	private String twitterToken = "";

	private String twitterSecret = "";

	private String twitterUsername = "";

	private String twitterScreenName = "";

	/**
	 * A successful upload URL longer than this many characters is passed to the shortener when
	 * shortenFileUrl is set; parse failures and 0 fall back to 25.
	 */
	private int shortenFileChars = 25;

	/**
	 * When set, showShortenResult copies the new short URL into the post tab and switches to it
	 * instead of running the share button.
	 */
	private boolean autoShareLink = false;

	private String uploadScheme = "";

	private String uploadFileName = "";

	private String uploadFilePath = "";

	private Long uploadFileSize = 0L;

	private ArrayList<String> uploadServicesList = new ArrayList<String>(10);

	private int imageWidth = 0;

	private int imageHeight = 0;

	private int selectedResizeWidth = 0;

	private int selectedResizeHeight = 0;

	/**
	 * Character limit of the post message; shortenLongPost uses the same 140 as its threshold.
	 */
	private int postMaxChars = 140;

	private String songSearchResponse = "";

	/**
	 * Song URLs in the same order as the entries of the song result dialog, so a dialog index
	 * selects its URL.
	 */
	private ArrayList<String> songUrls = new ArrayList<String>(8);

	private int jpegQuality = 90;

	/**
	 * EXIF orientation of the current upload file, reset to normal whenever a new file is
	 * prepared.
	 */
	private int exifOrientation = ExifInterface.ORIENTATION_NORMAL;

	/**
	 * Rotation in degrees for the current upload file; nonzero rotates the preview bitmap.
	 */
	private int exifRotation = 0;

	private String[] feedbackOptions = new String[3];

	private boolean useProxy = false;

	private String proxyServer = "";

	private String proxyUsername = "";

	private String proxyPassword = "";

	/**
	 * Preview bitmap, kept on the instance so a new instance after a configuration change can show
	 * it again without decoding.
	 */
	private Bitmap uploadBitmap = null;

	/**
	 * The three flags are set from the launching intent's action in onCreate and change how upload
	 * and post results end the activity.
	 */
	private boolean isApiUpload = false;
	private boolean isTwiccaUpload = false;
	private boolean isTwiccaTweet = false;

	private AlertDialog symbolsDialog = null;

	/**
	 * Target file of the last startUploadTask call; exposed through getCacheFile, and its name
	 * forms the URL after an AndFTP transfer.
	 */
	private File cacheFile = null;

	/**
	 * Read once in onCreate; when set, an API or ACTION_UPLOAD upload takes its service from the
	 * P_altAPIUploadSelection preference.
	 */
	private boolean altApiUpload = false;

	/**
	 * Static accessors like this one take the activity as a parameter and return or change a
	 * private member, so the listener and task classes can reach the state.
	 */
	public static String getUploadScheme(URLyMain activity) {
		return activity.uploadScheme;
	}

	/**
	 * Reached from menu item 17, which addMenuItems adds on every tab.
	 */
	private void openLicenses() {
		startActivity(new Intent(this, Licenses.class));
	}

	public static String getUploadFilePath(URLyMain activity) {
		return activity.uploadFilePath;
	}

	private void toggleForumCode() {
		// Adds or removes [img][/img] around the upload URL
		String uploadUrl = uploadUrlEdit.getText().toString();
		// An empty field is left alone, so no empty tag pair is ever produced.
		if (uploadUrl != null && uploadUrl.length() != 0) {
			String newUrl = "";
			// Removes every tag occurrence and trims, so "[img]x[/img]" becomes "x".
			if (uploadUrl.startsWith("[img]") && uploadUrl.endsWith("[/img]")) {
				newUrl = uploadUrl.replace("[img]", "");
				newUrl = newUrl.replace("[/img]", "");
				newUrl = newUrl.trim();
			} else {
				// Each missing tag is added on its own, so "[img]x" becomes "[img]x[/img]" and "x"
				// becomes "[img]x[/img]".
				newUrl = uploadUrl.trim();

				if (!uploadUrl.startsWith("[img]")) {
					newUrl = "[img]" + newUrl;
				}
				if (!uploadUrl.endsWith("[/img]")) {
					newUrl = newUrl + "[/img]";
				}
			}

			uploadUrlEdit.setText(newUrl);
			uploadUrlEdit.requestFocus();

			// The toggled text replaces the clipboard content when copying file URLs to the
			// clipboard is turned on.
			if (copyFileUrlToClipboard) {
				copyToClipboard(uploadUrlEdit);
			}
		}
	}

	// OPEN PREFS
	private void openPreferences() {
		startActivity(new Intent(this, Prefs.class));
	}

	public static boolean isTwiccaUpload(URLyMain activity) {
		return activity.isTwiccaUpload;
	}

	public static String getTwitterScreenName(URLyMain activity) {
		return activity.twitterScreenName;
	}

	// FEEDBACK
	private void showFeedbackDialog() {
		// The item order of feedbackOptions, mail, Twitter and Facebook, is the same order as the
		// cases 0, 1 and 2 of sendFeedback.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.feedback_dialogTitle)).setItems(
				feedbackOptions, new FeedbackDialogClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static EditText getUploadMessageEdit(URLyMain activity) {
		return activity.uploadMessageEdit;
	}

	private boolean isTinySong() {
		// A null selectedService counts as not being the song search service.
		return selectedService == null ? false : selectedService
				.equals("tinysong.com");
	}

	public static int getMaxChars(URLyMain activity) {
		return activity.maxChars;
	}

	private void shortenUrl() {
		// Plain shortening of the long URL field, answered in onActivityResult under request code
		// 2.
		shortenFromField(false);
	}

	public static String getMimeType(URLyMain activity) {
		return activity.mimeType;
	}

	private void prepareFileUpload() {
		// Manual preparation; the user still has to start the upload.
		prepareFileUpload(false);
	}

	public static Bundle getIntentExtras(URLyMain activity) {
		return activity.intentExtras;
	}

	/**
	 * Worked example: a 3000x2000 image and a limit of 1024 give height (2000/3000)*1024 = 682.67,
	 * truncated to 682, so the label is "1024x682".
	 */
	private void showResizeOptions() {
		boolean widthLargerThanHeight;
		resizeOptionsList.clear();
		resizeOptionsList.add(resizeNoneLabel);
		// A square image takes the else branch, so its height becomes the limit and the width is
		// computed, giving for example 1024x1024.
		if (imageWidth > imageHeight) {
			widthLargerThanHeight = true;
		} else {
			widthLargerThanHeight = false;
		}
		Log.i("URLy_Main", "widthLargerThanHeigt = " + widthLargerThanHeight);
		Log.i("URLy_Main", "Image size: " + imageWidth + "x" + imageHeight);
		// Only the limits at indices 1 to 5 are offered, and each one only when the image exceeds
		// it; index 0 is never read here.
		for (int i = 0; i < 5; i++) {
			int maxSize = resizeOptions[i + 1];

			Log.i("URLy_Main", "i = " + i + ", maxPixels = " + maxSize);

			// A limit larger than both sides adds nothing, so a small image gets a dialog with the
			// none label only.
			if ((imageWidth > maxSize) || (imageHeight > maxSize)) {
				int newWidth, newHeight;
				if (widthLargerThanHeight) {
					newHeight = (int) (((float) imageHeight / imageWidth) * maxSize);
					newWidth = maxSize;
				} else {
					newWidth = (int) (((float) imageWidth / imageHeight) * maxSize);
					newHeight = maxSize;
				}
				resizeOptionsList.add(newWidth + "x" + newHeight);
			}
		}

		String[] options = resizeOptionsList
				.toArray(new String[resizeOptionsList.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getString(R.string.fileUpload_resizeOptionsHeading)).setItems(
				options, new ResizeOptionClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static String getAndftpUsername(URLyMain activity) {
		return activity.andftpUsername;
	}

	private void resetResizeLabel() {
		// Width and height 0 mean no resize is selected; this is the state every new selection
		// starts from.
		resizeOptionText.setText("(" + resizeInstructions + ")");
		selectedResizeWidth = 0;
		selectedResizeHeight = 0;
	}

	public static String getAndftpPassword(URLyMain activity) {
		return activity.andftpPassword;
	}

	private boolean hasDropboxAuth() {
		// An empty token or secret means Dropbox is not configured; isServiceReady uses this
		// check.
		return dropboxToken.length() > 0 && dropboxSecret.length() > 0;
	}

	public static String getAndftpPath(URLyMain activity) {
		return activity.andftpPath;
	}

	private boolean hasPicplzAuth() {
		// An empty picplz token means that service is not configured.
		return picplzToken.length() > 0;
	}

	public static void applyUploadCharLimit(URLyMain activity) {
		activity.applyUploadCharLimit();
	}

	private boolean hasIfileAuth() {
		// An empty key means ifile.it is not configured.
		return ifileitApiKey.length() > 0;
	}

	public static QuickActionPopup getActionPopup(URLyMain activity) {
		return activity.actionPopup;
	}

	private boolean hasCloudAppAuth() {
		// CloudApp needs both the mail address and the password.
		return cloudAppMail.length() > 0 && cloudAppPassword.length() > 0;
	}

	public static EditText getShortUrlEdit(URLyMain activity) {
		return activity.shortUrlEdit;
	}

	private boolean hasBoxAuth() {
		// An empty token means Box is not configured.
		return boxToken.length() > 0;
	}

	public static TextView getPageTitleText(URLyMain activity) {
		return activity.pageTitleText;
	}

	private boolean hasTwitterAuth() {
		// All three values are needed; the same check controls the "(via @name)" part of the post
		// heading.
		return twitterToken.length() > 0 && twitterSecret.length() > 0
				&& twitterUsername.length() > 0;
	}

	public static String getPageTitleSeparator(URLyMain activity) {
		return activity.pageTitleSeparator;
	}

	private boolean hasTwitterOrName() {
		// Either name is enough here, unlike hasTwitterAuth, which requires the full OAuth set.
		return twitterUsername.length() > 0 || twitterScreenName.length() > 0;
	}

	public static String getShareShortenerMessage(URLyMain activity) {
		return activity.shareShortenerMessage;
	}

	/*******************************
	 * FILE UPLOAD APPLY METHODS *
	 *******************************/
	private void applyUploadCharLimit() {
		// Checking the copy-to-message box lowers the limit by 30 characters; the counter is
		// redrawn at once so the new limit shows.
		maxChars = uploadCopyCheckbox.isChecked() ? 110 : 140;
		updateUploadCharCount();
	}

	private void updateUploadCharCount() {
		// Example: with a limit of 140 and 150 characters typed the counter reads "-10 / 140" in
		// red; at exactly 140 it reads "0 / 140" in gray.
		int countLeft = maxChars - uploadMessageEdit.length();
		uploadCharsLeftText
				.setText(String.valueOf(countLeft) + " / " + maxChars);

		if (countLeft < 0) {
			// Negative
			uploadCharsLeftText.setTextColor(redColor);
		} else {
			uploadCharsLeftText.setTextColor(grayColor);
		}
	}

	public static void invokePickImage(URLyMain activity) {
		activity.pickImage();
	}

	public static int getSharePageTitleSelection(URLyMain activity) {
		return activity.sharePageTitleSelection;
	}

	private void startUploadTask() {
		File dir;
		// AndFTP uploads are written to the internal files folder and all other services use the
		// cache folder; clearCache empties both.
		if (selectedUploadService.equals("AndFTP")) {
			dir = getFilesDir(); // Internal Files-Folder
		} else {
			dir = getCacheDir();
		}
		// Without a known file name, for example for a picked content URI, the name URLyTMP.jpg is
		// used.
		if (uploadFileName.length() > 0) {
			cacheFile = new File(dir, uploadFileName);
		} else {
			cacheFile = new File(dir, "URLyTMP.jpg");
		}

		// The old URL is cleared before the task runs so a stale link never sits beside a new
		// status.
		uploadUrlEdit.setText("");
		new UploadTask(this).execute();
	}

	public static ActionItem getTitleLinkItem(URLyMain activity) {
		return activity.titleLinkItem;
	}

	private void postToTwitter() {
		// The status line is reset first; an empty message only causes this reset.
		showPostStatusLine(2, "");
		String msgBody = postMessageEdit.getText().toString();
		if (msgBody.length() != 0) {
			// Check if twitter authorized
			if (useProxy) {
				if (proxyServer.length() == 0 || proxyUsername.length() == 0
						|| proxyPassword.length() == 0) {
					showPostStatusLine(0,
							"Use of proxy server selected but not configured in preferences.");
					return;
				}
			} else {
				if (twitterSecret.length() == 0 || twitterToken.length() == 0) {
					showPostStatusLine(0,
							"Authorize URLy for Twitter in the preferences, first.");
					return;
				}
			}

			// Progress
			String progressHeading = postProgressHeading;
			// Example: the progress message ends in "Proxy Server" or in "Twitter", depending on
			// useProxy.
			String progressMessage = postProgressMessage
					+ " "
					+ (useProxy ? "Proxy Server" : "Twitter");

			try {
				Intent postingProgress = new Intent(this, PostProgress.class);
				// When sent through a message-proxy server
				if (useProxy) {
					postingProgress.putExtra("useMessageProxy", useProxy);
					postingProgress.putExtra("messageServer", proxyServer);
					postingProgress.putExtra("username", proxyUsername);
					postingProgress.putExtra("password", proxyPassword);
				} else {
					// Twitter-OAuth
					postingProgress.putExtra("username", twitterUsername);
					postingProgress
							.putExtra("twitterOAuthToken", twitterToken);
					postingProgress.putExtra("twitterOAuthSecret",
							twitterSecret);
				}

				postingProgress.putExtra("message", msgBody);
				postingProgress.putExtra("selectedServiceString", "Twitter");
				postingProgress.putExtra("progressHeading", progressHeading);
				postingProgress.putExtra("progressMessage", progressMessage);
				// Request code 4 returns to onActivityResult, which shows success or failure on
				// the post status line.
				startActivityForResult(postingProgress, 4);
			} catch (Exception exception) {
			}
		}
	}

	public static ActionItem getLinkItem(URLyMain activity) {
		return activity.linkItem;
	}

	private void updatePostCharCount() {
		// Same counter logic as updateUploadCharCount, against the fixed post limit.
		int countLeft = postMaxChars - postMessageEdit.length();
		postCharsLeftText.setText(String.valueOf(countLeft) + " / "
				+ postMaxChars);

		if (countLeft < 0) {
			// Negative
			postCharsLeftText.setTextColor(redColor);
		} else {
			postCharsLeftText.setTextColor(grayColor);
		}
	}

	public static void updateUploadCharCountFor(URLyMain activity) {
		activity.updateUploadCharCount();
	}

	public static String getShareFileMessage(URLyMain activity) {
		return activity.shareFileMessage;
	}

	public static void showResizeOptionsFor(URLyMain activity) {
		activity.showResizeOptions();
	}

	public static EditText getPostMessageEdit(URLyMain activity) {
		return activity.postMessageEdit;
	}

	public static String getSharePostMessage(URLyMain activity) {
		return activity.sharePostMessage;
	}

	private int tabIndexFor(String tag) {
		// Tab tags map to the indices used throughout the class: "upload" 1, "post" 2, and any
		// other tag, such as "shortener", 0.
		return tag.equals("upload") ? 1 : tag.equals("post") ? 2 : 0;
	}

	public static EditText getCustomUrlEdit(URLyMain activity) {
		return activity.customUrlEdit;
	}

	private void updateTwitterHeading() {
		// With the proxy selected but not fully configured the heading stays as it was.
		if (useProxy) {
			// Message-Server
			if (proxyServer.length() > 0 && proxyUsername.length() > 0
					&& proxyPassword.length() > 0) {
				postMessageHeading.setText(getString(R.string.postMessage_messageToTwitterHeading)
						+ " "
						+ "(via @"
						+ proxyUsername
						+ "):");
			}
		} else {
			// Twitter
			if (hasTwitterAuth()) {
				postMessageHeading.setText(getString(R.string.postMessage_messageToTwitterHeading)
						+ " "
						+ "(via @"
						+ twitterUsername
						+ "):");
			} else {
				// Normal-Heading
				postMessageHeading
						.setText(getString(R.string.postMessage_messageToTwitterHeading)
								+ ":");
			}
		}
	}

	private void updateOptionsIcon(int tabIndex) {
		// The shortener and post tabs share the options icon; the upload tab shows the attachment
		// icon.
		if (tabIndex == 0)
			showShortenerTabIcon();
		else if (tabIndex == 1)
			showUploadTabIcon();
		else if (tabIndex == 2)
			showPostTabIcon();
	}

	private void showShorteningStatus(int iconCode, String statusString) {
		// Normal path for new status text; the prefix is added in front.
		showShorteningStatusText(iconCode, statusString, false);
	}

	/**
	 * With alreadyPrefixed true the text is shown as is. onRestoreInstanceState uses this
	 * because the saved text already contains shorteningStatusPrefix.
	 */
	private void showShorteningStatusText(int iconCode, String statusString,
			boolean alreadyPrefixed) {
		setShorteningStatusIcon(iconCode);

		if (alreadyPrefixed) {
			shorteningStatusText.setText(statusString);
		} else {
			shorteningStatusText.setText(shorteningStatusPrefix + " "
					+ statusString);
		}
	}

	private void setResizeOption(int index, boolean forceParseLabel, String label) {
		// Each call starts from the reset state, so a failed parse or the none label leaves no
		// resize selected.
		resetResizeLabel();
		// With forceParseLabel the given label is used as is; otherwise an index past the end of
		// resizeOptionsList only resets.
		if (forceParseLabel || resizeOptionsList.size() > index) {

			if (!forceParseLabel) {
				label = resizeOptionsList.get(index);
			}

			if (label != null && label.length() > 0
					&& !label.equals(resizeNoneLabel)) {
				// Label is not None
				try {
					resizeOptionText.setText("(" + resizeTargetLabel + " "
							+ label + ")");
					// Example: "1024x682" splits into 1024 and 682; a label without a number
					// before and after the x throws and resets.
					String[] splits = label.split("x");
					selectedResizeWidth = Integer.parseInt(splits[0]);
					selectedResizeHeight = Integer.parseInt(splits[1]);
				} catch (Exception e) {
					resetResizeLabel();
				}
			}
		}
	}

	/**********************
	 * MENU UPDATE METHOD *
	 **********************/
	private void addMenuItems(Menu menu) {
		// Every item goes into group 0, which lets onPrepareOptionsMenu remove and rebuild the
		// whole menu each time; the ids are the cases of onMenuItemSelected.
		menu.add(0, 1, 0, R.string.menu_clear)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 5, 0, R.string.menu_preferences)
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 0, R.string.menu_release).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 3, 0, R.string.menu_about).setIcon(
				android.R.drawable.ic_menu_help);

		// The timeline item needs a stored user name and is hidden while the proxy is used.
		if (!useProxy && twitterUsername.length() > 0) {
			menu.add(0, 14, 0, R.string.menu_showTimeline).setIcon(
					android.R.drawable.ic_menu_recent_history);
		}

		menu.add(0, 12, 0, R.string.menu_clearCache).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(0, 13, 0, R.string.menu_feedback).setIcon(
				android.R.drawable.ic_menu_send);

		menu.add(0, 17, 0, "Resources / Licenses").setIcon(
				android.R.drawable.ic_menu_send);
	}

	/*************
	 * HIDE KEYB *
	 *************/
	private void hideKeyboard(View view) {
		// Takes the input manager from the view's context and the token of the view's window, so
		// it works for any view on screen.
		InputMethodManager mgr = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/***********************************
	 * COPY TO CLIPBOARD FUNCTIONALITY *
	 ***********************************/
	private void copyToClipboard(EditText editText) {
		// An empty field does not touch the clipboard and shows no toast.
		if (editText.length() > 0) {
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			copyTextToClipboard(editText, cm);
		}
	}

	/**
	 * Takes the clipboard manager as a parameter, so callers that already hold one, through
	 * invokeCopyTextToClipboard, reuse it.
	 */
	private void copyTextToClipboard(EditText editText, ClipboardManager cm) {
		if (editText.length() > 0) {
			cm.setText(editText.getText());
			Toast.makeText(this, "Copied to clipboard.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void invokeUpdateOptionsIcon(URLyMain activity, int tabIndex) {
		activity.updateOptionsIcon(tabIndex);
	}

	public static void invokeShowUploadStatusLine(URLyMain activity,
			int iconCode, String statusText) {
		activity.showUploadStatusLine(iconCode, statusText);
	}

	public static void setSymbolsDialog(URLyMain activity, AlertDialog dialog) {
		activity.symbolsDialog = dialog;
	}

	public static void invokeHideKeyboard(URLyMain activity, View view) {
		activity.hideKeyboard(view);
	}

	public static void invokeCopyTextToClipboard(URLyMain activity,
			EditText editText, ClipboardManager cm) {
		activity.copyTextToClipboard(editText, cm);
	}

	public static void setActionPopup(URLyMain activity, QuickActionPopup popup) {
		activity.actionPopup = popup;
	}

	public static void invokeShareText(URLyMain activity, String url,
			String title) {
		activity.shareText(url, title);
	}

	public static void setUploadPending(URLyMain activity, boolean pending) {
		activity.uploadPending = pending;
	}

	/**************
	 * SHARE TEXT *
	 **************/
	private void shareText(String url, String shareTitle) {
		// Create Intent and Chooser with custom Title
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Plain text send intent shown through a chooser whose title is the caller's shareTitle.
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(sendIntent, shareTitle));
	}

	private void shortenFromField(boolean shortenMessageUrls) {
		// The trimmed long URL field is read here, after validateLongUrl may already have added an
		// http prefix to it.
		String longUrl = longUrlEdit.getText().toString().trim();
		// The YouTube short form is built locally with no network call; every outcome ends in
		// showShortenResult.
		if (selectedService.equals("youtu.be")) {
			shortenResult = new ShortenResult();
			// Shorten YouTube URL locally
			try {
				// Only URLs containing youtube.com/ are accepted; other input fails with "Invalid
				// YouTube URL.".
				if (longUrl.toLowerCase().contains("youtube.com/")) {
					// Get the video id from the v parameter of the query string
					String videoId = Uri.parse(longUrl).getQueryParameter("v");

					// When Uri parsing yields no v parameter, the raw URL is split on '&' and '?'
					// and the first part starting with "v=" supplies the id.
					if (videoId == null || videoId.length() == 0) {
						// Look for the v parameter in the raw URL parts
						String[] splits = longUrl.split("[&\\?]");
						for (String string : splits) {
							if (string.startsWith("v=")) {
								videoId = string.replaceFirst("v=", "");
								break;
							}
						}

						if (videoId != null && videoId.length() != 0) {
							shortenResult.success = true;
							// Example: a watch URL whose query has v=abc123 yields a short URL
							// ending in /abc123.
							shortenResult.shortUrl = "http://youtu.be/"
									+ videoId;
						} else {
							shortenResult.success = false;
							shortenResult.errorMessage = "Couldn't parse YouTube URL.";
						}
					} else {
						shortenResult.success = true;
						shortenResult.shortUrl = "http://youtu.be/" + videoId;
					}
				} else {
					shortenResult.success = false;
					shortenResult.errorMessage = "Invalid YouTube URL.";
				}
			} catch (Exception exception) {
				shortenResult.success = false;
				shortenResult.errorMessage = exception.toString();
			}
			showShortenResult();
		} else {
			// A non-empty message from getServiceConfigError means the service lacks its settings.
			// For shortenMessageUrls that message goes to a toast instead of the shortener status line.
			shortenResult.errorMessage = getServiceConfigError(selectedService);
			shortenResult.success = shortenResult.errorMessage.length() <= 0;

			if (!shortenResult.success) {
				if (shortenMessageUrls) {
					Toast.makeText(this, shortenResult.errorMessage, Toast.LENGTH_LONG)
							.show();
				} else {
					showShortenResult();
				}
			} else {
				// The song search service shows its own progress strings and never gets the
				// anonymising prefix.
				boolean isTinySongSelected = isTinySong();

				// The anonymising prefix is applied only to plain shortening, not to message URLs
				// or song searches.
				if (!shortenMessageUrls && !isTinySongSelected && anonymise) {
					longUrl = "http://dontknow.me/" + longUrl;
				}

				String progressHeading = isTinySongSelected ? songProgressHeading
						: shortenProgressHeading;
				String progressMessage = (isTinySongSelected ? songProgressMessage
						: shortenProgressMessage) + " " + selectedService;

				try {
					Intent shorteningProgress = new Intent(this,
							ShorteningProgress.class);
					// The password field is trimmed and passed to every service.
					shorteningProgress.putExtra("longURL", longUrl);
					shorteningProgress.putExtra("password",
							passwordEdit.getText().toString().trim());
					shorteningProgress.putExtra("selectedServiceString",
							selectedService);
					shorteningProgress.putExtra("progressHeading",
							progressHeading);
					shorteningProgress.putExtra("progressMessage",
							progressMessage);

					// Request code 8 sends the whole post message and asks the progress activity
					// to find URLs in it; code 2 is plain shortening with a custom URL and
					// optional page title.
					if (shortenMessageUrls) {
						// Shorten the URLs inside the message
						shorteningProgress.putExtra(Intent.EXTRA_TEXT,
								postMessageEdit.getText().toString());
						shorteningProgress.putExtra("investigateString", true);
						startActivityForResult(shorteningProgress, 8);
					} else {
						shorteningProgress.putExtra("customURL",
								customUrlEdit.getText().toString().trim());
						shorteningProgress.putExtra("fetchPageTitle",
								fetchPageTitle);
						startActivityForResult(shorteningProgress, 2);
					}
				} catch (Exception exception) {
				}
			}
		}
	}

	private void finishWithUploadResult(boolean success, String url) {
		// Return the upload result to the calling app
		Intent data = null;
		// A failure returns RESULT_OK with no data, so the caller sees success only when a URL is
		// attached.
		if (success) {
			data = new Intent();
			data.setData(Uri.parse(url));
		}

		setResult(RESULT_OK, data);
		finish();
	}

	private void saveServicesPreference(String[] preferencesList,
			String preferencesName) {
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously; when the stored value changes the registered listener
		// reloads it through applyPreference, which rebuilds the matching spinner.
		editor.putString(preferencesName,
				WebUtils.joinWithHash(preferencesList));
		editor.commit();
	}

	/******************
	 * PREFERENCE GET *
	 ******************/
	private boolean getBooleanResPreference(int resourceId,
			boolean defaultValue) {
		// Looks the key up in the string resources before reading the boolean.
		return getBooleanPreferenceValue(getString(resourceId), defaultValue);
	}

	public static boolean invokeIsServiceReady(URLyMain activity,
			String service) {
		return activity.isServiceReady(service);
	}

	private boolean validateLongUrl(String url, boolean showErrors) {
		// Split once up front; a URL without any dot gives one part and is rejected below.
		String[] longUrlSplits = url.split("[.]");
		if (isTinySong()) {
			if (url.startsWith("http://")) {
				if (showErrors) {
					showShorteningStatus(0,
							"Please enter a song / artist to perform a song search.");
				}
				return false;
			}
		} else {
			if (url == null || url.length() == 0) {
				if (showErrors) {
					showShorteningStatus(0, "Please enter a long URL to shorten.");
				}
				return false;
			}
			// Example: "example" gives one part and "a.b c" contains a space, so both are reported
			// as invalid.
			if (longUrlSplits.length <= 1 || url.contains(" ")) {
				if (showErrors) {
					showShorteningStatus(0, "The long URL seems to be invalid.");
				}
				return false;
			}
			// A URL already shortened by the selected service is refused.
			if (isLongUrlAlreadyShortened()) {
				if (showErrors) {
					showShorteningStatus(0,
							"You can't shorten an already shortened URL with the same service.");
				}
				return false;
			}
			if (addPrefix && !longUrlSplits[0].contains("://")) {
				longUrlEdit.setText("http://" + url);
				return true;
			}
		}
		return true;
	}

	public static EditText getPostUrlEdit(URLyMain activity) {
		return activity.postUrlEdit;
	}

	public static void invokeShortenLongPost(URLyMain activity) {
		activity.shortenLongPost();
	}

	public static Spinner getShorteningSpinner(URLyMain activity) {
		return activity.shorteningSpinner;
	}

	public static AlertDialog getSymbolsDialog(URLyMain activity) {
		return activity.symbolsDialog;
	}

	public static void updatePostCharCountFor(URLyMain activity) {
		activity.updatePostCharCount();
	}

	public static void updateTwitterHeadingFor(URLyMain activity) {
		activity.updateTwitterHeading();
	}

	public static TabHost getTabHostOf(URLyMain activity) {
		return activity.tabHost;
	}

	public static void invokeOpenPreferences(URLyMain activity) {
		activity.openPreferences();
	}

	public static ActionItem getImageItem(URLyMain activity) {
		return activity.imageItem;
	}

	public static ActionItem getVideoItem(URLyMain activity) {
		return activity.videoItem;
	}

	public static ActionItem getFileItem(URLyMain activity) {
		return activity.fileItem;
	}

	public static void invokeShortenAndClear(URLyMain activity) {
		activity.shortenAndClear();
	}

	public static void invokeStartUpload(URLyMain activity) {
		activity.startUpload();
	}

	public static void invokePostToTwitter(URLyMain activity) {
		activity.postToTwitter();
	}

	public static LinearLayout getPasswordLayout(URLyMain activity) {
		return activity.passwordLayout;
	}

	private String getStringPreference(String key, String defaultValue) {
		// On any exception, such as a key that holds a non-string, this returns "" and not
		// defaultValue.
		String value = "";
		try {
			value = preferences.getString(key, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	private void showShortenerTabIcon() {
		tabActionButton.setImageResource(R.drawable.options);
	}

	private void setShorteningStatusIcon(int statusCode) {
		// The code is recorded before the icon switch, so even an unknown code is saved, while the
		// icon then stays as it was.
		this.shorteningStatusCode = statusCode;
		switch (statusCode) {
		case 0:
			shorteningStatusIcon.setImageResource(android.R.drawable.presence_busy);
			break;
		case 1:
			shorteningStatusIcon.setImageResource(android.R.drawable.presence_online);
			break;
		case 2:
			shorteningStatusIcon.setImageResource(android.R.drawable.presence_invisible);
			break;
		default:
			break;
		}
	}

	private void showUploadStatusLine(int iconCode, String statusText) {
		setUploadStatusIcon(iconCode);
		// The upload status line reuses the shortening status prefix.
		uploadStatusText.setText(shorteningStatusPrefix + " " + statusText);
	}

	public static void invokeSelectSongResult(URLyMain activity, int index) {
		activity.selectSongResult(index);
	}

	public static void setAutoShareLink(URLyMain activity, boolean autoShare) {
		activity.autoShareLink = autoShare;
	}

	private void copyUrlToMessage(String url, boolean switchTab) {
		// With a service that takes a description and a non-empty description, the whole post
		// message is replaced by "description url"; otherwise the URL is inserted at the post
		// cursor.
		if (supportsUploadMessage(selectedUploadService) && uploadMessageEdit.length() > 0) {
			postMessageEdit.setText(uploadMessageEdit.getText().toString() + " " + url);
		} else {
			insertUrl(2, url);
		}
		if (switchTab) {
			tabHost.setCurrentTab(2);
		}
	}

	private void prepareFileUpload(boolean pending) {
		// Both entry points pass through here; the flag is read later by isUploadPending and
		// decides the automatic upload at the end.
		this.uploadPending = pending;
		// Switching to the upload tab first makes the tab's widgets current before they are
		// filled.
		tabHost.setCurrentTab(1);
		this.copyToMessageTab = getBooleanResPreference(R.string.P_copyToMessageTabCheckbox);
		// For an ACTION_UPLOAD launch the copy-to-message option is hidden and the shared text
		// becomes the upload description.
		if (isTwiccaUpload) {
			uploadCopyLayout.setVisibility(View.GONE);
			if (sharedText != null) {
				uploadMessageEdit.setText(sharedText);
			}
			applyUploadCharLimit();
			if (altApiUpload) {
				selectedUploadService = getStringResPreference(R.string.P_altAPIUploadSelection);
			}
		}
		Log.i("URLy_Main", "contentUri in prepareFileUpload: "
				+ (uploadFileUri == null ? "null" : uploadFileUri.toString()));
		if (uploadFileUri != null) {
			// A null URI gives an empty scheme, which reaches the return further down.
			uploadScheme = uploadFileUri.getScheme();
		} else {
			uploadScheme = "";
		}
		// All per-file state is cleared before reading the new file, so an early return leaves no
		// values from the previous file.
		uploadFile = null;
		uploadFilePath = "";
		imageWidth = 0;
		imageHeight = 0;
		exifOrientation = ExifInterface.ORIENTATION_NORMAL;
		uploadFileName = "";
		fileInfo = "";
		uploadFileSize = 0L;
		Log.i("URLy_Main", "File scheme: " + uploadScheme);
		// A plain path without scheme is treated as a file
		if (uploadFileUri != null && !uploadFileUri.toString().equals("")
				&& (uploadScheme == null || uploadScheme.equals(""))) {
			uploadScheme = "file";
			uploadFileUri = Uri.parse("file://" + uploadFileUri.toString());
		}
		try {
			// Content URIs are resolved to a file path through the _data column; the cursor is
			// closed even when the lookup throws.
			if (uploadScheme.equals("content")) {
				Cursor cursor = contentResolver.query(uploadFileUri, null, null, null, null);
				try {
					cursor.moveToFirst();
					uploadFilePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
				} finally {
					cursor.close();
				}
			} else {
				// Schemes other than content and file stop the preparation here with the fields
				// reset.
				if (!uploadScheme.equals("file")) {
					return;
				}
				if (uploadFileUri != null) {
					uploadFilePath = uploadFileUri.getPath();
				} else {
					uploadFilePath = "";
				}
			}
		} catch (Exception e) {
			return;
		}
		if (uploadFilePath != null && uploadFilePath.length() > 0 && isInsideAppData(uploadFilePath)) {
			// Files of the app's own data folder are not offered for upload
			uploadFilePath = "";
			uploadFileUri = Uri.EMPTY;
			return;
		}
		Log.i("URLy_Main", "filePath: " + uploadFilePath);
		if (uploadFilePath.length() > 0) {
			uploadFile = new File(uploadFilePath);
			uploadFileName = uploadFile.getName();
			// File.length gives 0 for a missing file, in which case the size part of fileInfo is
			// left out.
			uploadFileSize = uploadFile.length();
			fileInfo = fileSizeLabel + " ";
			if (uploadFileSize > 0L) {
				fileInfo = fileInfo + WebUtils.formatSize(uploadFileSize);
			}
		}
		Log.i("URLy_Main", "filename: " + uploadFileName);
		Log.i("URLy_Main", "streamLength: " + uploadFileSize);
		// The type is taken from the extension only when the intent gave none or a wildcard.
		if (uploadFileName != null && uploadFileName.length() > 0
				&& (mimeType.length() == 0 || mimeType.equals("*/*"))) {
			String extension = uploadFileName.contains(".") ? uploadFileName
					.substring(uploadFileName.lastIndexOf(".")).replaceFirst(".", "").toLowerCase() : "";
			String typeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (typeFromExtension != null && typeFromExtension.length() > 0) {
				mimeType = typeFromExtension;
			} else {
				mimeType = "*/*";
			}
		}
		Log.i("URLy_Main", "mimeType: " + mimeType);
		isImageUpload = mimeType.startsWith("image/");
		isVideoUpload = mimeType.startsWith("video/");
		Log.i("URLy_Main", "selectedUploadService = " + selectedUploadService);
		// Reloading the upload store rebuilds the service spinner, which filters on isImageUpload
		// and isVideoUpload, so it has to follow the two lines above.
		applyResPreference(R.string.P_uploadServicesStore);
		Log.i("URLy_Main", "selectedUploadService (after initiate) = " + selectedUploadService);
		try {
			if (selectedUploadService == null || selectedUploadService.equals("")) {
				// Without a remembered service, the first spinner entry is used; an empty spinner
				// leaves the service unset, and the rest of the preparation is skipped.
				selectedUploadService = (String) uploadServiceSpinner.getItemAtPosition(0);
			}
		} catch (Exception e) {
		}
		if (selectedUploadService != null && !selectedUploadService.equals("")) {
			if (isImageUpload) {
				setImagePreviewVisible(true);
				try {
					InputStream boundsStream;
					// A local file of at least one byte is read directly; otherwise the content
					// URI is opened through the resolver.
					if (uploadFile != null && uploadFileSize >= 1L) {
						boundsStream = new FileInputStream(uploadFile);
					} else {
						boundsStream = getContentResolver().openInputStream(uploadFileUri);
					}
					Log.i("URLy_Main", "inTmp null?: " + (boundsStream == null));
					if (boundsStream != null) {
						// Read the image size only
						BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
						// A bounds-only decode reads the size without allocating pixels; it
						// consumes the stream, which is why a second stream is opened below for
						// the preview.
						boundsOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
						boundsStream.close();
						imageWidth = boundsOptions.outWidth;
						imageHeight = boundsOptions.outHeight;
						Log.i("URLy_Main", "Image size: " + imageWidth + "x" + imageHeight);
						fileInfo = fileInfo + "(" + imageWidth + "x" + imageHeight + ")";
						InputStream previewStream;
						if (uploadFile != null && uploadFileSize >= 1L) {
							previewStream = new FileInputStream(uploadFile);
						} else {
							previewStream = getContentResolver().openInputStream(uploadFileUri);
						}
						if (previewStream != null) {
							// Downsample large images for the preview
							BitmapFactory.Options previewOptions = new BitmapFactory.Options();
							// Example: 3000x2000 exceeds 1024 and gets sample size 8 (preview
							// 375x250); 800x600 gets 4; 400x300 gets 2; 150x100 gets 1.
							if (imageWidth <= 1024 && imageHeight <= 1024) {
								if (imageWidth <= 512 && imageHeight <= 512) {
									if (imageWidth <= 156 && imageHeight <= 156) {
										previewOptions.inSampleSize = 1;
									} else {
										previewOptions.inSampleSize = 2;
									}
								} else {
									previewOptions.inSampleSize = 4;
								}
							} else {
								previewOptions.inSampleSize = 8;
							}
							exifOrientation = ExifInterface.ORIENTATION_NORMAL;
							exifRotation = 0;
							// EXIF data is read only when a file path is known; content without a
							// path keeps normal orientation and no rotation.
							if (!uploadFilePath.equals("")) {
								exifOrientation = URLyMain.exifReader.getOrientation(uploadFilePath);
								exifRotation = URLyMain.exifReader.getRotation();
							}
							uploadBitmap = null;
							if (exifRotation != 0) {
								Log.i("URLy_Main", "Rotating ImageView bitmap...");
								Matrix matrix = new Matrix();
								if (exifRotation != 0) {
									matrix.postRotate(exifRotation);
								}
								Bitmap decoded = BitmapFactory.decodeStream(previewStream, null, previewOptions);
								// The downsampled bitmap is rotated into a new bitmap with
								// filtering, and the unrotated one is recycled to free its pixels.
								uploadBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
										decoded.getHeight(), matrix, true);
								decoded.recycle();
							} else {
								uploadBitmap = BitmapFactory.decodeStream(previewStream, null, previewOptions);
							}
							uploadImageView.setImageBitmap(uploadBitmap);
							previewStream.close();
						}
					}
				} catch (Exception e) {
				}
			} else if (isVideoUpload) {
				setImagePreviewVisible(false);
			} else {
				setImagePreviewVisible(false);
			}
			filenameText.setMinLines(1);
			filenameText.setMaxLines(1);
			filenameText.setText(uploadFileName);
			filesizeText.setText(this.fileInfo);
			// For a pending upload the resize target is forced from resizeBeforeAutoUpload; for a
			// non-image the width and height are 0, so the label is the none label and no resize
			// is set.
			if (pending) {
				if (resizeBeforeAutoUpload > 0) {
					setResizeOption(0, true, getResizeLabelFor(resizeBeforeAutoUpload));
				}
				if (resizeBeforeAutoUpload > 0
						|| resizeBeforeAutoUpload == 0 && uploadFileSize <= autoUploadMaxSize * 1024) {
					startUploadTask();
				}
			} else if (defaultResizeOption > 0) {
				// A manual upload only preselects the default resize label; nothing starts.
				setResizeOption(0, true, getResizeLabelFor(defaultResizeOption));
			}
		}
	}

	private boolean isInsideAppData(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so a path that leads into the data
			// folder by a detour is still caught.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			// Adding the separator stops a sibling folder whose name only begins with the data
			// folder's name from matching.
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When a path cannot be resolved, it is treated as inside the data folder, so the
			// upload is refused.
			return true;
		}
	}

	private void finishApiUpload(boolean success, String value) {
		// The caller always gets RESULT_OK; the success extra tells the outcome, with the URL in
		// fileURL or the reason in status.
		Intent result = new Intent();
		result.putExtra("success", success);
		if (success) {
			result.putExtra("fileURL", value);
			result.putExtra("status", "");
			result.setData(Uri.parse(value));
			setResult(RESULT_OK, result);
		} else {
			result.putExtra("fileURL", "");
			result.putExtra("status", value);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	public static boolean invokeIsTwitterImageService(URLyMain activity, String service) {
		return activity.isTwitterImageService(service);
	}

	private String[] getServicesArrayFromPreference(String store) {
		String[] result = null;
		Log.i("URLy_Main", "getServicesArrayFromPreference(" + store + ")");
		// Example: "a#b#>#c" gives [a, b]. A store whose first token starts with ">" gives no
		// services and returns null, as does a null or empty store, and callers then fall back to
		// the full list.
		if (store != null && store.length() != 0) {
			// Services after the ">" marker are inactive
			StringTokenizer tokenizer = new StringTokenizer(store, "#");
			ArrayList<String> list = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.startsWith(">")) {
					break;
				}
				list.add(token);
			}
			int size = list.size();
			if (size > 0) {
				result = list.toArray(new String[size]);
			}
			list.clear();
			return result;
		}
		return result;
	}

	private int indexOfService(String service) {
		// An unknown service maps to position 0, so selecting by an absent name selects the first
		// service.
		for (int i = 0; i < shortenServices.length; i++) {
			if (shortenServices[i].equals(service)) {
				return i;
			}
		}
		return 0;
	}

	private void showUploadTabIcon() {
		tabActionButton.setImageResource(R.drawable.menu_attachment);
	}

	private void setUploadStatusIcon(int statusCode) {
		// Same code scheme as the shortening icon, but the code is not recorded.
		switch (statusCode) {
		case 0:
			uploadStatusIcon.setImageResource(android.R.drawable.presence_busy);
			break;
		case 1:
			uploadStatusIcon.setImageResource(android.R.drawable.presence_online);
			break;
		case 2:
			uploadStatusIcon.setImageResource(android.R.drawable.presence_invisible);
			break;
		default:
			break;
		}
	}

	private void showPostStatusLine(int iconCode, String statusText) {
		setPostStatusIcon(iconCode);
		// The post status line reuses the shortening status prefix.
		postStatusText.setText(shorteningStatusPrefix + " " + statusText);
	}

	public static void invokeSendFeedback(URLyMain activity, int option) {
		activity.sendFeedback(option);
	}

	public static void setUploadMessageEnabledFor(URLyMain activity, boolean enabled) {
		activity.setUploadMessageEnabled(enabled);
	}

	private void setImagePreviewVisible(boolean visible) {
		int visibility;
		if (visible) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		// Hiding the preview also drops any selected resize, so a non-image upload never carries
		// resize dimensions.
		if (!visible) {
			resetResizeLabel();
		}
		uploadImageView.setVisibility(visibility);
		resizeOptionText.setVisibility(visibility);
	}

	private void initiateUploadServiceSpinner(boolean keepPrevious, String previousService) {
		Log.i("URLy_Main", "Begin initiateUploadServiceSpinner...");
		// An empty previousService means the service now selected in the spinner; without
		// keepPrevious no selection is restored.
		if (keepPrevious && previousService != null) {
			try {
				if (previousService.equals("")) {
					if (uploadServiceSpinner != null) {
						previousService = (String) uploadServiceSpinner.getSelectedItem();
					} else {
						previousService = null;
					}
				}
			} catch (Exception e) {
				previousService = null;
			}
		} else {
			previousService = null;
		}
		Log.i("URLy_Main", "previousSelectedService = " + previousService);
		String[] activeServices = getServicesArrayFromPreference(uploadServicesStore);
		Log.i("URLy_Main", "allActiveServices = " + WebUtils.joinWithSeparator(activeServices, " | "));
		uploadServicesList = new ArrayList<String>(10);
		// When nothing is active the whole upload list is used.
		if (activeServices == null || activeServices.length == 0) {
			activeServices = fileUploadServices;
		}
		// Images may use every active service; videos and other files keep only the services whose
		// support check passes.
		if (!isImageUpload) {
			if (isVideoUpload) {
				for (String service : activeServices) {
					if (supportsVideoUpload(service)) {
						uploadServicesList.add(service);
					}
				}
				validUploadServices = uploadServicesList.toArray(new String[uploadServicesList.size()]);
			} else {
				for (String service : activeServices) {
					if (supportsFileUpload(service)) {
						uploadServicesList.add(service);
					}
				}
				validUploadServices = uploadServicesList.toArray(new String[uploadServicesList.size()]);
			}
		} else {
			validUploadServices = activeServices;
		}
		Log.i("URLy_Main", "validUploadServices = " + WebUtils.joinWithSeparator(validUploadServices, " | "));
		if (validUploadServices != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, validUploadServices);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			uploadServiceSpinner.setAdapter(adapter);
			uploadServiceSpinner.setOnItemSelectedListener(new UploadServiceSelectedListener(this));
		}
		Log.i("URLy_Main", "keepPrevious: " + keepPrevious + ", previousSelectedService: "
				+ (previousService == null ? "null" : previousService));
		// The earlier service is selected again by a trimmed match; when it is no longer offered
		// the adapter's first entry stays selected.
		if (keepPrevious && previousService != null) {
			for (int i = 0; i < validUploadServices.length; i++) {
				if (validUploadServices[i].trim().equals(previousService)) {
					uploadServiceSpinner.setSelection(i);
					return;
				}
			}
		}
		Log.i("URLy_Main", "Service Spinner selection: " + uploadServiceSpinner.getSelectedItemPosition());
	}

	public static boolean isTinySongFor(URLyMain activity) {
		return activity.isTinySong();
	}

	public static boolean invokeUsesTwitterName(URLyMain activity, String service) {
		return activity.usesTwitterName(service);
	}

	private boolean getBooleanPreferenceValue(String key, boolean defaultValue) {
		try {
			// On any read failure, for example a key stored with another type, the given default
			// is returned.
			defaultValue = preferences.getBoolean(key, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static EditText getLongUrlEdit(URLyMain activity) {
		return activity.longUrlEdit;
	}

	private void showPostTabIcon() {
		tabActionButton.setImageResource(R.drawable.options);
	}

	private void setPostStatusIcon(int statusCode) {
		// Same code scheme as the upload status icon.
		switch (statusCode) {
		case 0:
			postStatusIcon.setImageResource(android.R.drawable.presence_busy);
			break;
		case 1:
			postStatusIcon.setImageResource(android.R.drawable.presence_online);
			break;
		case 2:
			postStatusIcon.setImageResource(android.R.drawable.presence_invisible);
			break;
		default:
			break;
		}
	}

	private void insertUrl(int tab, String text) {
		// Empty text means the upload URL; tab -1 means the current tab
		if (text.length() == 0) {
			text = uploadUrlEdit.getText().toString();
		}
		if (text != null && text.length() != 0) {
			// Tab 1 is neither handled nor reached by the branches below, so the upload tab
			// ignores inserts.
			if (tab == -1) {
				tab = tabHost.getCurrentTab();
			}
			if (tab == 2) {
				insertIntoPost(text);
			} else if (tab == 0) {
				longUrlEdit.setText(text);
			}
		}
	}

	public static void invokeSelectResizeOption(URLyMain activity, int index) {
		activity.selectResizeOption(index);
	}

	public static void invokeShortenFromField(URLyMain activity, boolean shortenMessageUrls) {
		activity.shortenFromField(shortenMessageUrls);
	}

	private void showShortenError(String message) {
		// Replaces the current result with a failed one so showShortenResult takes its error
		// branch.
		shortenResult = ShortenResult.failure(message.toString());
		showShortenResult();
	}

	private void initiateUploadServiceSpinner(boolean keepPrevious) {
		// An empty previous service means keep whatever the spinner currently shows.
		initiateUploadServiceSpinner(keepPrevious, "");
	}

	public static boolean invokeSupportsUploadMessage(URLyMain activity, String service) {
		return activity.supportsUploadMessage(service);
	}

	public static String getSongQueryHint(URLyMain activity) {
		return activity.songQueryHint;
	}

	private void clearCache() {
		Log.i("URLy_Main", "Clearing Cache...");
		// Both folders are cleared because startUploadTask writes AndFTP files to the files folder
		// and all other uploads to the cache.
		WebUtils.clearOldFiles(getCacheDir(), 0, "URLy_Main");
		WebUtils.clearOldFiles(getFilesDir(), 0, "URLy_Main");
	}

	private void selectSongResult(int index) {
		// The index is the position in the song dialog, which matches the order of songUrls.
		String url = songUrls.get(index);
		if (removePrefix) {
			shortUrlEdit.setText(url.replaceFirst("http://", ""));
		} else {
			shortUrlEdit.setText(url);
		}
		shortUrlEdit.requestFocus();
		// Shown the same way as a completed shortening, including the clipboard copy and auto
		// share settings.
		showShorteningStatus(1, "OK");
		if (copyShortUrlToClipboard) {
			copyToClipboard(shortUrlEdit);
		}
		if (shareAfterShorten) {
			shorteningShareButton.performClick();
		}
	}

	public static void invokeInsertIntoPost(URLyMain activity, String text) {
		activity.insertIntoPost(text);
	}

	private void setUploadMessageEnabled(boolean enabled) {
		// Toggles whether the upload description can be edited; exposed through
		// setUploadMessageEnabledFor.
		uploadMessageEdit.setEnabled(enabled);
	}

	private boolean getBooleanPreference(String key) {
		return getBooleanPreferenceValue(key, false);
	}

	public static int invokeTabIndexFor(URLyMain activity, String tag) {
		return activity.tabIndexFor(tag);
	}

	public static String getLongUrlHint(URLyMain activity) {
		return activity.longUrlHint;
	}

	private String getStringPreference(String key) {
		return getStringPreference(key, "");
	}

	private void pickImage() {
		// Request code 0 returns to the same branch as codes 1 and 7 in onActivityResult, which
		// prepares the picked file.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI), 0);
	}

	private boolean getBooleanResPreference(int resourceId) {
		return getBooleanResPreference(resourceId, false);
	}

	public static EditText getUploadUrlEdit(URLyMain activity) {
		return activity.uploadUrlEdit;
	}

	private String getStringResPreference(int resourceId) {
		return getStringPreference(getString(resourceId));
	}

	private void shortenAndClear() {
		// Validation reports errors on the status line; only a valid URL clears the old short URL
		// and starts the request.
		if (validateLongUrl(longUrlEdit.getText().toString().trim(), true)) {
			shortUrlEdit.setText("");
			showShorteningStatus(2, "");
			shortenUrl();
		}
	}

	private void applyPreference(String key) {
		// Each branch reloads one setting for a given preference key, both at start-up and on
		// every change; keys that match no branch are ignored.
		if (key.equals(getString(R.string.P_clipboardCheckbox))) {
			copyShortUrlToClipboard = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_showButtonSeparator))) {
			// The separator defaults to shown; the two separators must be looked up before this
			// key is applied.
			showButtonSeparator = getBooleanPreferenceValue(key, true);
			if (showButtonSeparator) {
				buttonBarSep1.setVisibility(View.VISIBLE);
				buttonBarSep2.setVisibility(View.VISIBLE);
			} else {
				buttonBarSep1.setVisibility(View.GONE);
				buttonBarSep2.setVisibility(View.GONE);
			}
		} else if (key.equals(getString(R.string.P_clipboardFileCheckbox))) {
			copyFileUrlToClipboard = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_ifileit_apikey))) {
			ifileitApiKey = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_shareCheckbox))) {
			shareAfterShorten = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_anonymiseCheckbox))) {
			anonymise = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_fetchPageTitleCheckbox))) {
			fetchPageTitle = getBooleanPreferenceValue(key, true);
		} else if (key.equals(getString(R.string.P_pageTitleSeparator))) {
			// A missing separator means " - " between the page title and the URL.
			pageTitleSeparator = getStringPreference(key, " - ");
		} else if (key.equals(getString(R.string.P_addPrefixCheckbox))) {
			addPrefix = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_removePrefixCheckbox))) {
			removePrefix = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_yourls_server))) {
			yourlsServer = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_yourls_apikey))) {
			yourlsApiKey = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_shurly_server))) {
			shurlyServer = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_kcyme_username))) {
			kcymeUsername = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_kcyme_apikey))) {
			kcymeApiKey = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_fwd4me_apikey))) {
			fwd4meApiKey = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_cloudApp_mail))) {
			cloudAppMail = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_cloudApp_password))) {
			cloudAppPassword = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_shortenFileURL))) {
			shortenFileUrl = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_removeFilePrefixCheckbox))) {
			removeFilePrefix = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_shortenFileURLDefault))) {
			shortenFileUrlDefault = getBooleanPreference(key);
		} else if (key.equals(getString(R.string.P_servicesStore))) {
			servicesStore = getStringPreference(key);
			// A new service list rebuilds the shortening spinner at once.
			initiateShorteningServiceSpinner();
		} else if (key.equals(getString(R.string.P_uploadServicesStore))) {
			uploadServicesStore = getStringPreference(key);
			// Rebuilding keeps the current upload service selected if the new list still offers
			// it.
			initiateUploadServiceSpinner(true, selectedUploadService);
		} else if (key.equals(getString(R.string.P_andftp_server))) {
			andftpServer = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_andftp_username))) {
			andftpUsername = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_andftp_password))) {
			andftpPassword = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_andftp_path))) {
			andftpPath = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_andftp_httpServer))) {
			andftpHttpServer = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_gallery3URL))) {
			gallery3Url = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_gallery3AlbumURL))) {
			gallery3AlbumUrl = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_gallery3_apikey))) {
			gallery3ApiKey = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_dropboxOAuthToken))) {
			dropboxToken = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_boxAuthToken))) {
			boxToken = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_picplzOAuthToken))) {
			picplzToken = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_dropboxOAuthSecret))) {
			dropboxSecret = getStringPreference(key);
		} else if (key.equals(getString(R.string.P_twitterOAuthToken))) {
			// Each Twitter and proxy key also refreshes the post heading, which shows the account
			// the message will go through.
			twitterToken = getStringPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_twitterOAuthSecret))) {
			twitterSecret = getStringPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_twitterUsername))) {
			twitterUsername = getStringPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_copyToMessageTabCheckbox))) {
			this.copyToMessageTab = getBooleanPreference(key);
			// The upload checkbox follows the preference, so the checkbox must be looked up before
			// this key is applied.
			uploadCopyCheckbox.setChecked(this.copyToMessageTab);
		} else if (key.equals(getString(R.string.P_proxyUsername))) {
			proxyUsername = getStringPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_proxyPassword))) {
			proxyPassword = getStringPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_proxyServer))) {
			// The proxy address is trimmed and given an http prefix when it has none.
			proxyServer = WebUtils.ensureHttpPrefix(getStringPreference(key).trim());
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_useProxyServer))) {
			useProxy = getBooleanPreference(key);
			updateTwitterHeading();
		} else if (key.equals(getString(R.string.P_jpegQuality))) {
			try {
				// A value that does not parse keeps the previous quality, and 0 becomes 90.
				jpegQuality = Integer.parseInt(getStringPreference(key, "90"));
			} catch (Exception e) {
			}
			if (jpegQuality == 0) {
				jpegQuality = 90;
			}
		} else if (key.equals(getString(R.string.P_shortenFileURLChars))) {
			try {
				// A value that does not parse keeps the previous limit, and 0 becomes 25.
				shortenFileChars = Integer.parseInt(getStringPreference(key, "25"));
			} catch (Exception e) {
			}
			if (shortenFileChars == 0) {
				shortenFileChars = 25;
			}
		} else if (key.equals(getString(R.string.P_sharePageTitleSelection))) {
			try {
				sharePageTitleSelection = Integer.parseInt(getStringPreference(key, "2"));
			} catch (Exception e) {
				sharePageTitleSelection = 2;
			}
		} else if (key.equals(getString(R.string.P_insertPageTitleSelection))) {
			try {
				insertPageTitleSelection = Integer.parseInt(getStringPreference(key, "2"));
			} catch (Exception e) {
				insertPageTitleSelection = 2;
			}
		} else if (key.equals(getString(R.string.P_defaultTab))) {
			try {
				defaultTab = Integer.parseInt(getStringPreference(key, "0"));
			} catch (Exception e) {
				defaultTab = 0;
			}
		} else if (key.equals(getString(R.string.P_resizeBeforeAutoUpload))) {
			try {
				resizeBeforeAutoUpload = Integer.parseInt(getStringPreference(key, "0"));
			} catch (Exception e) {
				resizeBeforeAutoUpload = 0;
			}
		} else if (key.equals(getString(R.string.P_autoUploadMaxFileSize))) {
			try {
				// Without a stored value the limit is 2048, which is 2,097,152 bytes after the
				// multiplication in prepareFileUpload.
				autoUploadMaxSize = Integer.parseInt(getStringPreference(key, "2048"));
			} catch (Exception e) {
				autoUploadMaxSize = 2048;
			}
		} else if (key.equals(getString(R.string.P_defaultResizeOption))) {
			try {
				defaultResizeOption = Integer.parseInt(getStringPreference(key, "0"));
			} catch (Exception e) {
				defaultResizeOption = 0;
			}
		}
	}

	public static Uri getUploadFileUri(URLyMain activity) {
		return activity.uploadFileUri;
	}

	private void shortenLongPost() {
		// A Twitter name is needed because shortenMessage sends it along; only messages over 140
		// characters are shortened, and an empty message does nothing.
		if (!hasTwitterOrName()) {
			Toast.makeText(this,
					"You need to perform Twitter OAuth or enter an individual Twitter name in preferences.",
					Toast.LENGTH_LONG).show();
		} else if (postMessageEdit.length() > 140) {
			postUrlEdit.setText("");
			showPostStatusLine(2, "");
			// Request code 6 returns the shortened message to the post tab.
			shortenMessage("TwitLonger");
		} else if (postMessageEdit.length() > 0) {
			Toast.makeText(this, "Only long messages can be shortened... ;)", Toast.LENGTH_SHORT).show();
		}
	}

	private void applyResPreference(int resourceId) {
		applyPreference(getString(resourceId));
	}

	private void insertIntoPost(String text) {
		// Replace the current selection of the message
		int selectionStart = postMessageEdit.getSelectionStart();
		int selectionEnd = postMessageEdit.getSelectionEnd();
		postMessageEdit.getText().replace(Math.min(selectionStart, selectionEnd),
				Math.max(selectionStart, selectionEnd), text);
	}

	public static String getAndftpServer(URLyMain activity) {
		return activity.andftpServer;
	}

	private String getServiceConfigError(String service) {
		// Returns the message for the first missing setting of the given service; "" means the
		// service is ready, and services not listed always return "".
		if (service.equals("kcy.me") && (kcymeApiKey.length() == 0 || kcymeUsername.length() == 0)) {
			return "Please enter your kcy.me username and API key in the preferences.";
		}
		if (service.equals("CloudApp") && (cloudAppMail.length() == 0 || cloudAppPassword.length() == 0)) {
			return "Please enter your CloudApp E-Mail address and password in the preferences.";
		}
		if (service.equals("Yourls") && (yourlsApiKey.length() == 0 || yourlsServer.length() == 0)) {
			return "Please enter the Yourls server and API key in the preferences.";
		}
		if (service.equals("ShURLy") && shurlyServer.length() == 0) {
			return "Please enter the ShURLy server in the preferences.";
		}
		if (service.equals("fwd4.me") && fwd4meApiKey.length() == 0) {
			return "Please enter your fwd4.me API key in the preferences.";
		}
		return "";
	}

	private void startUpload() {
		// Clears the URL and status from the last upload before the task starts.
		uploadUrlEdit.setText("");
		showUploadStatusLine(2, "");
		startUploadTask();
	}

	private void sendFeedback(int option) {
		switch (option) {
		case 0: {
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
			mailIntent.setData(Uri.parse("mailto:feedback@urly.example"));
			mailIntent.putExtra("subject", "Feedback for URLy " + versionName);
			startActivity(mailIntent);
			break;
		}
		case 1: {
			// The tab is switched before clearCurrentTab, which clears whichever tab is current.
			tabHost.setCurrentTab(2);
			clearCurrentTab();
			postMessageEdit.setText("@example_app ");
			postMessageEdit.requestFocus();
			break;
		}
		case 2: {
			Uri uri = Uri.parse("http://www.facebook.com/pages/Example/000000000000000");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
		default:
			break;
		}
	}

	private String getResizeLabelFor(int maxSize) {
		String label;
		// Also used for non-images, where width and height are 0 and the result is always the none
		// label.
		if (imageWidth <= maxSize && imageHeight <= maxSize) {
			label = this.resizeNoneLabel;
		} else {
			int width;
			int height;
			if (imageWidth > imageHeight) {
				// Same math as showResizeOptions; example: a 4000x3000 image with limit 1600 gives
				// height 0.75*1600 = 1200, so "1600x1200".
				height = (int) (((float) imageHeight / imageWidth) * maxSize);
				width = maxSize;
			} else {
				width = (int) (((float) imageWidth / imageHeight) * maxSize);
				height = maxSize;
			}
			label = width + "x" + height;
		}
		return label;
	}

	public static String getGallery3AlbumUrl(URLyMain activity) {
		return activity.gallery3AlbumUrl;
	}

	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The about text is an HTML raw resource; the link movement method makes its links
		// clickable.
		builder.setTitle(getString(R.string.dialog_about_title) + " " + versionName)
				.setIcon(R.drawable.urly).setCancelable(false)
				.setPositiveButton("OK", new CancelDialogListener(this));
		View view = layoutInflater.inflate(R.layout.aboutdialog, null);
		TextView aboutBody = (TextView) view.findViewById(R.id.aboutBody);
		aboutBody.setMovementMethod(LinkMovementMethod.getInstance());
		aboutBody.setText(Html.fromHtml(WebUtils.readRawResource(this, R.raw.abouttext)));
		builder.setView(view);
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		// The dialog window is drawn at 90 percent opacity.
		attributes.alpha = 0.9F;
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}

	private void shortenMessage(String service) {
		// The shortening progress activity is reused: the whole message travels in longURL and the
		// Twitter name in the password extra.
		String progressMessage = shortenProgressMessage + " " + service;
		String name = "";
		// The screen name, set from the launching intent, is used before the stored user name.
		if (twitterScreenName != null && twitterScreenName.length() > 0) {
			name = twitterScreenName;
		} else if (twitterUsername != null && twitterUsername.length() > 0) {
			name = twitterUsername;
		}
		try {
			Intent shorteningProgress = new Intent(this, ShorteningProgress.class);
			shorteningProgress.putExtra("longURL", postMessageEdit.getText().toString());
			shorteningProgress.putExtra("password", name);
			shorteningProgress.putExtra("selectedServiceString", service);
			shorteningProgress.putExtra("progressHeading", "Shortening message");
			shorteningProgress.putExtra("progressMessage", progressMessage);
			startActivityForResult(shorteningProgress, 6);
		} catch (Exception e) {
		}
	}

	public static String getGallery3ApiKey(URLyMain activity) {
		return activity.gallery3ApiKey;
	}

	private void showChangelogDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_changelog_title) + " " + versionName)
				.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
				.setPositiveButton("OK", new DismissDialogListener(this));
		// The changelog layout is inflated into a fresh view, since its root is not part of the
		// main layout.
		builder.setView(layoutInflater.inflate(R.layout.changelog,
				(ViewGroup) findViewById(R.id.changelogRoot)));
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.alpha = 0.9F;
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}

	private void selectResizeOption(int index) {
		setResizeOption(index, false, "");
	}

	private boolean isTwitterImageService(String service) {
		// Services in this list need the full Twitter OAuth set in isServiceReady.
		return service.equals("Twitpic") || service.equals("Twitgoo") || service.equals("TweetPhoto")
				|| service.equals("Posterous") || service.equals("Pikchur") || service.equals("Moby")
				|| service.equals("Yfrog") || service.equals("TwitrPix") || service.equals("Lockerz")
				|| service.equals("img.ly") || service.equals("twipl.net") || service.equals("Twic.li");
	}

	public static String getGallery3Url(URLyMain activity) {
		return activity.gallery3Url;
	}

	private void showDisclaimerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_disclaimer_title) + " " + versionName)
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.setPositiveButton("OK", new CloseDialogListener(this));
		builder.setView(layoutInflater.inflate(R.layout.disclaimer,
				(ViewGroup) findViewById(R.id.disclaimerRoot)));
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.alpha = 0.9F;
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}

	private boolean usesTwitterName(String service) {
		return false;
	}

	private void initiateShorteningServiceSpinner() {
		// Falls back to the full resource list when no active service is stored.
		shortenServices = getServicesArrayFromPreference(servicesStore);
		if (shortenServices == null || shortenServices.length == 0) {
			shortenServices = services;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shortenServices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shorteningSpinner.setAdapter(adapter);
		shorteningSpinner.setOnItemSelectedListener(new ShorteningServiceSelectedListener(this));
	}

	public static boolean isImageUpload(URLyMain activity) {
		return activity.isImageUpload;
	}

	private boolean isServiceReady(String service) {
		// Checked in order; a service with no credential rule is reported ready.
		if (service.equals("Dropbox")) {
			return hasDropboxAuth();
		}
		if (service.equals("CloudApp")) {
			return hasCloudAppAuth();
		}
		if (service.equals("Box")) {
			return hasBoxAuth();
		}
		if (isTwitterImageService(service)) {
			return hasTwitterAuth();
		}
		if (service.equals("picplz")) {
			return hasPicplzAuth();
		}
		if (service.equals("ifile.it")) {
			return hasIfileAuth();
		}
		if (usesTwitterName(service)) {
			return hasTwitterOrName();
		}
		return true;
	}

	public static int getSelectedResizeHeight(URLyMain activity) {
		return activity.selectedResizeHeight;
	}

	private void mergeServicesPreference() {
		// Stored order is kept; services new in this version are added
		// to the active part, in front of the ">" marker
		int inserted = 0;
		// Worked example: stored "a#>#c" and available [a, b, c, d] give [a, >, c] with insert
		// position 1, then b at 1 and d at 2, ending as [a, b, d, >, c].
		String[] stored = WebUtils.splitHashListAll(servicesStore);
		ArrayList<String> merged = new ArrayList<String>();
		ArrayList<String> available = new ArrayList<String>();
		for (String service : this.services) {
			available.add(service);
		}
		int insertPosition = 0;
		for (String service : stored) {
			// Stored services no longer available are dropped; the insert position is the merged
			// size when the marker is reached.
			if (available.contains(service) || service.startsWith(">")) {
				insertPosition = service.startsWith(">") ? merged.size() : insertPosition;
				merged.add(service);
			}
		}
		// With no marker in the store the insert position stays 0, so new services go to the front
		// in resource order.
		for (String service : available) {
			if (!merged.contains(service) && !service.startsWith(">")) {
				merged.add(inserted + insertPosition, service);
				inserted++;
			}
		}
		if (merged.size() > 0) {
			saveServicesPreference(merged.toArray(new String[merged.size()]),
					getString(R.string.P_servicesStore));
		}
	}

	private boolean supportsUploadMessage(String service) {
		// Services in this list accept a description along with the file, so copyUrlToMessage
		// combines it with the URL.
		return service.equals("Twitpic") || service.equals("Twitgoo") || service.equals("TweetPhoto")
				|| service.equals("Posterous") || service.equals("Pikchur") || service.equals("Moby")
				|| service.equals("img.ly") || service.equals("TwitrPix") || service.equals("Gallery3")
				|| service.equals("Imgur") || service.equals("twipl.net") || service.equals("picplz")
				|| service.equals("Twic.li") || service.equals("Lockerz");
	}

	public static int getSelectedResizeWidth(URLyMain activity) {
		return activity.selectedResizeWidth;
	}

	private void mergeUploadServicesPreference() {
		// Same as mergeServicesPreference, for the upload services
		int inserted = 0;
		// Worked example as in mergeServicesPreference, using fileUploadServices and writing the
		// upload store.
		String[] stored = WebUtils.splitHashListAll(uploadServicesStore);
		ArrayList<String> merged = new ArrayList<String>();
		ArrayList<String> available = new ArrayList<String>();
		for (String service : this.fileUploadServices) {
			available.add(service);
		}
		int insertPosition = 0;
		for (String service : stored) {
			if (available.contains(service) || service.startsWith(">")) {
				insertPosition = service.startsWith(">") ? merged.size() : insertPosition;
				merged.add(service);
			}
		}
		for (String service : available) {
			if (!merged.contains(service) && !service.startsWith(">")) {
				merged.add(inserted + insertPosition, service);
				inserted++;
			}
		}
		if (merged.size() > 0) {
			saveServicesPreference(merged.toArray(new String[merged.size()]),
					getString(R.string.P_uploadServicesStore));
		}
	}

	private boolean supportsFileUpload(String service) {
		// Services allowed for files that are neither image nor video.
		return service.equals("ifile.it") || service.equals("Posterous") || service.equals("AndFTP")
				|| service.equals("Dropbox") || service.equals("Box") || service.equals("CloudApp");
	}

	public static File getCacheFile(URLyMain activity) {
		return activity.cacheFile;
	}

	private void hideSoftKeyboard() {
		// When nothing has focus, getCurrentFocus returns null and the resulting exception is
		// swallowed.
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private boolean supportsVideoUpload(String service) {
		// Services allowed for video uploads.
		return service.equals("Yfrog") || service.equals("ifile.it") || service.equals("ImageShack")
				|| service.equals("Posterous") || service.equals("Pikchur") || service.equals("AndFTP")
				|| service.equals("Twitpic") || service.equals("Dropbox") || service.equals("Box");
	}

	public static File getUploadFile(URLyMain activity) {
		return activity.uploadFile;
	}

	private boolean isLongUrlAlreadyShortened() {
		boolean shortened = false;
		// Both the URL and the service name are lowercased and trimmed before comparing.
		String longUrl = longUrlEdit.getText().toString().toLowerCase().trim();
		String service = selectedService.toLowerCase().trim();
		if (longUrl != null && longUrl.length() > 0 && service != null && service.length() > 0) {
			// j.mp and bit.ly are the same service
			String normalizedUrl = longUrl.replaceFirst("j.mp", "bit.ly");
			String normalizedService = service.replaceFirst("j.mp", "bit.ly");
			if (normalizedUrl.startsWith(normalizedService)
					|| normalizedUrl.startsWith("http://" + normalizedService)) {
				shortened = true;
			}
		}
		return shortened;
	}

	public static Long getUploadFileSize(URLyMain activity) {
		return activity.uploadFileSize;
	}

	private void handleSharedText() {
		// For the ACTION_SHOW_TWEET launch the post tab is opened with a reply prefix naming the
		// tweet's author.
		if (isTwiccaTweet) {
			postMessageEdit.setText("");
			postMessageEdit.append("@" + intentExtras.getString("user_screen_name") + " ");
			tabHost.setCurrentTab(2);
			postMessageEdit.requestFocus();
		} else {
			String text = sharedText.trim();
			String[] words = text.split(" ");
			if ((text.startsWith("http://") || text.startsWith("https://")) && !text.contains(" ")) {
				// A single URL goes to the shortener
				tabHost.setCurrentTab(0);
				String url = "";
				for (String word : words) {
					if (word.startsWith("http://") || word.startsWith("https://")) {
						url = word.trim();
						break;
					}
				}
				longUrlEdit.setText(url);
				if (validateLongUrl(url, true)) {
					autoShareLink = false;
					// A YouTube URL, when the preference allows, switches to the local YouTube
					// shortener and runs at once.
					if (url.toLowerCase().contains("youtube.com/") && useYoutube) {
						shorteningSpinner.setSelection(indexOfService("youtu.be"));
						selectedService = "youtu.be";
						shortenAndClear();
						return;
					}
					// With custom URLs supported, focus moves to the custom URL field and the user
					// starts the request.
					if (customPrompt && UrlShortener.supportsCustomUrl(selectedService)) {
						customUrlEdit.requestFocus();
						return;
					}
					if (autoperform) {
						shortenAndClear();
						return;
					}
				}
				return;
			}
			// Any other text goes to the message
			postMessageEdit.setText("");
			postMessageEdit.append(text);
			tabHost.setCurrentTab(2);
			postMessageEdit.requestFocus();
		}
	}

	public static int getImageWidth(URLyMain activity) {
		return activity.imageWidth;
	}

	private void pasteFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// A pasted URL is not copied into the message afterwards.
		autoShareLink = false;
		if (clipboard.hasText()) {
			String text = clipboard.getText().toString().trim();
			longUrlEdit.setText(text);
			// Checked without error messages; text that is not a valid URL is removed from the
			// field again.
			if (validateLongUrl(text, false)) {
				if (text.toLowerCase().contains("youtube.com/") && useYoutube) {
					shorteningSpinner.setSelection(indexOfService("youtu.be"));
					selectedService = "youtu.be";
					shortenAndClear();
				} else if (customPrompt && UrlShortener.supportsCustomUrl(selectedService)) {
					customUrlEdit.requestFocus();
				} else if (autoperform) {
					shortenAndClear();
				}
			} else {
				longUrlEdit.setText("");
			}
		}
	}

	public static int getExifOrientation(URLyMain activity) {
		return activity.exifOrientation;
	}

	private void clearCurrentTab() {
		// Only the current tab is cleared; the other tabs keep their content.
		if (tabHost.getCurrentTab() == 0) {
			longUrlEdit.requestFocus();
			longUrlEdit.setText("");
			shortUrlEdit.setText("");
			customUrlEdit.setText("");
			showShorteningStatus(2, "");
			pageTitleText.setText("");
			pageTitleText.setVisibility(View.GONE);
		} else if (tabHost.getCurrentTab() == 1) {
			filenameText.setText(selectFileHint);
			filenameText.setMinLines(1);
			filenameText.setMaxLines(2);
			uploadFileName = "";
			uploadFilePath = "";
			// Clearing the upload tab forgets the file, hides the preview and rebuilds the service
			// list without keeping the previous choice.
			uploadFileUri = Uri.EMPTY;
			filesizeText.setText("");
			uploadMessageEdit.setText("");
			setImagePreviewVisible(false);
			uploadUrlEdit.setText("");
			initiateUploadServiceSpinner(false);
			showUploadStatusLine(2, "");
		} else if (tabHost.getCurrentTab() == 2) {
			postMessageEdit.setText("");
			showPostStatusLine(2, "");
		}
	}

	public static int getExifRotation(URLyMain activity) {
		return activity.exifRotation;
	}

	private void showShortenResult() {
		if (shortenResult.success && shortenResult.shortUrl.toLowerCase().startsWith("http://")) {
			if (removePrefix) {
				shortUrlEdit.setText(shortenResult.shortUrl.replaceFirst("http://", ""));
			} else {
				shortUrlEdit.setText(shortenResult.shortUrl);
			}
			shortUrlEdit.requestFocus();
			setShorteningStatusIcon(1);
			// A success may carry a note in errorMessage, shown after "OK - ".
			if (shortenResult.errorMessage.trim().length() == 0) {
				showShorteningStatus(1, "OK");
			} else {
				showShorteningStatus(1, "OK - " + shortenResult.errorMessage);
			}
			if (copyShortUrlToClipboard) {
				copyToClipboard(shortUrlEdit);
			}
			// An automatic share to the message tab takes the place of the share button.
			if (autoShareLink) {
				copyUrlToMessage(shortenResult.shortUrl, true);
			} else if (shareAfterShorten) {
				shorteningShareButton.performClick();
			}
		} else {
			showShorteningStatus(0, shortenResult.errorMessage);
		}
	}

	public static int getJpegQuality(URLyMain activity) {
		return activity.jpegQuality;
	}

	private void showSongSearchResults() {
		try {
			// For song search the response arrives in the shortUrl field as a JSON array.
			songSearchResponse = shortenResult.shortUrl;
			JSONArray results = new JSONArray(songSearchResponse);
			if (results.length() != 0) {
				ArrayList<String> entries = new ArrayList<String>(8);
				songUrls.clear();
				for (int i = 0; i < results.length(); i++) {
					JSONObject song = results.getJSONObject(i);
					// Each entry shows artist, then song with album on a second line; a missing
					// key throws and ends in showShortenError.
					entries.add(song.getString("ArtistName") + "\n" + song.getString("SongName") + " ("
							+ song.getString("AlbumName") + ")");
					songUrls.add(song.getString("Url"));
				}
				String[] items = entries.toArray(new String[entries.size()]);
				new AlertDialog.Builder(this).setTitle(songResultHeading)
						.setItems(items, new SongSelectionListener(this)).show();
				return;
			}
			showShortenError("Couldn't find / receive any results that matches your search");
		} catch (Exception e) {
			showShortenError(e.toString());
		}
	}

	private boolean hasForumCode() {
		String uploadUrl = uploadUrlEdit.getText().toString();
		// Decides whether menu item 16 is labelled insert or remove.
		return uploadUrl.startsWith("[img]") && uploadUrl.endsWith("[/img]");
	}

	public static boolean isUploadPending(URLyMain activity) {
		return activity.uploadPending;
	}

	public static int getAutoUploadMaxSize(URLyMain activity) {
		return activity.autoUploadMaxSize;
	}

	private void insertUploadUrl() {
		// Inserts the upload URL into the current tab.
		insertUrl(-1, "");
	}

	public static String getUploadFileName(URLyMain activity) {
		return activity.uploadFileName;
	}

	private void insertShortUrl() {
		String shortUrl = shortUrlEdit.getText().toString();
		// Only acts on the post tab when a short URL exists.
		if (shortUrl != null && shortUrl.length() != 0 && tabHost.getCurrentTab() == 2) {
			if (insertPageTitleSelection == 2) {
				// Let the user choose
				String[] options = { pageTitleOptions[0], pageTitleOptions[1] };
				new AlertDialog.Builder(this).setTitle("Insert short URL")
						.setItems(options, new InsertOrReplaceDialogListener(this, shortUrl)).show();
			} else if (insertPageTitleSelection == 0) {
				insertIntoPost(pageTitleText.getText() + pageTitleSeparator + shortUrl);
			} else {
				insertIntoPost(shortUrl);
			}
		}
	}

	private void openInBrowser() {
		String url = "";
		int currentTab = tabHost.getCurrentTab();
		// The post tab has no URL to open.
		if (currentTab == 0) {
			url = shortUrlEdit.getText().toString();
		} else if (currentTab == 1) {
			url = uploadUrlEdit.getText().toString();
		}
		if (url != null && url.length() > 0) {
			// A URL stored without prefix, as removePrefix and removeFilePrefix produce, gets one
			// before it is opened.
			Uri uri = Uri.parse(WebUtils.ensureHttpPrefix(url));
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(viewIntent);
			} catch (Exception e) {
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	public static boolean isVideoUpload(URLyMain activity) {
		return activity.isVideoUpload;
	}

	@Override
	public void finish() {
		// Unregistering first stops preference changes from reaching a finishing instance; the
		// cache is then emptied of upload copies.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		clearCache();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without data or with a result other than RESULT_OK the bundle stays empty, so the
		// getters below return false or null.
		Bundle extras = new Bundle();
		if (data != null && resultCode == RESULT_OK) {
			extras = data.getExtras();
		}
		boolean fromAndFtp;
		switch (requestCode) {
		// Codes 0, 1 and 7 are file picks; the URI resets the resize selection and the type so
		// prepareFileUpload infers the type again.
		case 0:
		case 1:
		case 7: {
			Log.i("URLy_Main", "Request code: " + requestCode);
			if (data != null && resultCode == RESULT_OK) {
				Uri pickedUri = data.getData();
				if (pickedUri != null) {
					resetResizeLabel();
					uploadFileUri = pickedUri;
					mimeType = "";
					prepareFileUpload();
					return;
				}
			}
			return;
		}
		case 2:
			if (data != null) {
				// The page title row is shown only when the response carries a non-empty title.
				shortenResult = new ShortenResult(extras.getBoolean("success"), extras.getString("shortURL"),
						extras.getString("error"));
				String pageTitle = extras.getString("pageTitle");
				if (pageTitle != null && pageTitle.length() > 0) {
					pageTitleText.setText(pageTitle);
					pageTitleText.setVisibility(View.VISIBLE);
				} else {
					pageTitleText.setText("");
					pageTitleText.setVisibility(View.GONE);
				}
				// A successful song search opens the result list instead of the short URL display.
				if (shortenResult.success && isTinySong()) {
					showSongSearchResults();
					return;
				}
				showShortenResult();
			}
			return;
		// Codes 3 and 5 are upload results; they leave the switch and are handled after it, code 5
		// as an AndFTP transfer.
		case 3:
			fromAndFtp = false;
			break;
		case 4:
			if (data != null) {
				boolean success = extras.getBoolean("success");
				String status = extras.getString("status");
				if (success) {
					showPostStatusLine(1, status);
					// A successful reply posted from the ACTION_SHOW_TWEET launch closes the
					// activity.
					if (isTwiccaTweet) {
						finish();
					}
					return;
				}
				showPostStatusLine(0, status);
			}
			return;
		case 5:
			fromAndFtp = true;
			break;
		case 6:
			if (data != null) {
				shortenResult = new ShortenResult(extras.getBoolean("success"), extras.getString("shortURL"),
						extras.getString("error"));
				// On success the short link goes to the post URL field, and a non-empty
				// errorMessage carries text that replaces the post message.
				if (shortenResult.success) {
					postUrlEdit.setText("");
					postUrlEdit.append(shortenResult.shortUrl);
					if (shortenResult.errorMessage.length() > 0) {
						postMessageEdit.setText(shortenResult.errorMessage);
					}
					showPostStatusLine(1, "OK");
					return;
				}
				showPostStatusLine(0, shortenResult.errorMessage);
				return;
			}
			showPostStatusLine(0, "");
			return;
		case 8:
			if (data != null) {
				// Code 8 returns the message with its URLs shortened; an error shows as a toast
				// and leaves the message text in place.
				String text = extras.getString(Intent.EXTRA_TEXT);
				if (text != null && text.length() > 0) {
					postMessageEdit.setText("");
					postMessageEdit.append(text);
				}
				String error = extras.getString("error");
				if (error != null && error.length() > 0) {
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					return;
				}
			}
			return;
		default:
			return;
		}
		// Result of an upload
		tabHost.setCurrentTab(1);
		if (data != null && resultCode == RESULT_OK) {
			String statusText = "";
			String transferStatus = "";
			boolean success;
			String fileUrl;
			if (fromAndFtp) {
				String fileName = cacheFile != null ? cacheFile.getName() : uploadFileName;
				transferStatus = extras.getString("TRANSFERSTATUS");
				// COMPLETED and UNKNOWN count as success; FAILED, CANCELLED and any other status
				// count as failure.
				if (transferStatus.equals("COMPLETED")) {
					statusText = "FTP transfer completed.";
					success = true;
				} else if (transferStatus.equals("UNKNOWN")) {
					statusText = "FTP transfer status unkown.";
					success = true;
				} else if (transferStatus.equals("FAILED")) {
					statusText = "FTP transfer failed.";
					success = false;
				} else if (transferStatus.equals("CANCELLED")) {
					statusText = "FTP transfer was cancelled.";
					success = false;
				} else {
					success = false;
				}
				if (success) {
					// Without a separate HTTP server the FTP server address is used with its sftp,
					// ftp or ftps scheme replaced by http.
					String httpServer = andftpHttpServer != null && andftpHttpServer.length() > 0 ? andftpHttpServer
							: andftpServer.replace("sftp://", "http://").replace("ftp://", "http://")
									.replace("ftps://", "http://");
					// The file name is URL-encoded, so "my pic.jpg" is appended as "my%20pic.jpg".
					fileUrl = WebUtils.ensureHttpPrefix(httpServer) + "/" + Uri.encode(fileName);
				} else {
					fileUrl = "";
				}
			} else {
				fileUrl = extras.getString("status");
				success = extras.getBoolean("success");
				statusText = extras.getString("statusReason");
			}
			if (success) {
				showUploadStatusLine(1, statusText);
				// An unknown AndFTP status still fills in the URL but shows the invisible icon
				// instead of the success icon.
				if (fromAndFtp && transferStatus.equals("UNKNOWN")) {
					showUploadStatusLine(2, statusText);
				}
				if (fileUrl != null && fileUrl.length() > 0) {
					if (removeFilePrefix) {
						uploadUrlEdit.setText(fileUrl.replaceFirst("http://", ""));
					} else {
						uploadUrlEdit.setText(fileUrl);
					}
					// When the URL is about to be shortened, the clipboard copy is left to the
					// shortener.
					if (!shortenFileUrl && copyFileUrlToClipboard) {
						copyToClipboard(uploadUrlEdit);
					}
					// Upload requests from other apps end here, returning the URL to the caller.
					if (isTwiccaUpload) {
						finishWithUploadResult(true, fileUrl);
					} else if (isApiUpload) {
						finishApiUpload(true, fileUrl);
					} else if (fileUrl.toLowerCase().startsWith("http://")) {
						// Example: with the limit 25 a URL of 40 characters is shortened, while
						// one of 20 characters goes straight to the message when the copy box is
						// checked.
						if (shortenFileUrl && fileUrl.length() > shortenFileChars) {
							longUrlEdit.setText(fileUrl);
							// Shortening file URLs with the default service selects the first
							// spinner entry instead of the current choice.
							if (shortenFileUrlDefault) {
								shorteningSpinner.setSelection(0);
								selectedService = (String) shorteningSpinner.getItemAtPosition(0);
							}
							tabHost.setCurrentTab(0);
							// With the copy box checked the short URL will later be copied into
							// the post tab by showShortenResult.
							if (uploadCopyCheckbox.isChecked()) {
								autoShareLink = true;
							}
							shortenAndClear();
						} else if (uploadCopyCheckbox.isChecked()) {
							copyUrlToMessage(fileUrl, true);
						}
					}
				}
			} else {
				// A failed twicca or API upload also finishes: twicca gets RESULT_OK and no data,
				// the API caller success false and the status.
				if (isTwiccaUpload) {
					finishWithUploadResult(false, "");
				} else if (isApiUpload) {
					finishApiUpload(false, fromAndFtp ? statusText : fileUrl);
				}
				if (fromAndFtp) {
					showUploadStatusLine(0, statusText);
				} else {
					showUploadStatusLine(0, fileUrl);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urly_main);
		postMessageHeading = (TextView) findViewById(R.id.postMessageHeadingTextView);
		Resources resources = getResources();
		tabHost = getTabHost();
		// The order of the three tabs fixes the indices 0, 1 and 2 used by tabIndexFor and all the
		// current-tab checks.
		tabHost.addTab(tabHost.newTabSpec("shortener")
				.setIndicator(getString(R.string.tabShortenerName), resources.getDrawable(R.drawable.url_zip))
				.setContent(R.id.shortenerScrollView));
		tabHost.addTab(tabHost.newTabSpec("upload")
				.setIndicator(getString(R.string.tabUploadName), resources.getDrawable(R.drawable.folder_up1))
				.setContent(R.id.uploadScrollView));
		tabHost.addTab(tabHost.newTabSpec("post")
				.setIndicator(getString(R.string.tabPostName), resources.getDrawable(R.drawable.conversations))
				.setContent(R.id.postScrollView));
		feedbackOptions[0] = getString(R.string.feedbackViaMail);
		feedbackOptions[1] = "Twitter";
		feedbackOptions[2] = "Facebook";
		// Non-null only after a configuration change, since onRetainNonConfigurationInstance
		// returns the old instance.
		URLyMain previous = (URLyMain) getLastNonConfigurationInstance();
		restored = savedInstanceState != null && savedInstanceState.containsKey("appResume");
		try {
			versionName = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			setTitle(getString(R.string.app_name) + " " + versionName);
		} catch (Exception e) {
		}
		intent = getIntent();
		// The action decides which of the three launch modes applies.
		isApiUpload = intent.getAction().equals("com.talnorel.apps.urly.API_UPLOAD");
		isTwiccaUpload = intent.getAction().equals("jp.r246.twicca.ACTION_UPLOAD");
		isTwiccaTweet = intent.getAction().equals("jp.r246.twicca.ACTION_SHOW_TWEET");
		intentExtras = intent.getExtras();
		mimeType = intent.getType();
		if (mimeType == null) {
			mimeType = "";
		}
		contentResolver = getContentResolver();
		try {
			if (isTwiccaUpload) {
				// An ACTION_UPLOAD launch passes the file in the intent data; other launches pass
				// it as EXTRA_STREAM, and a failure leaves the URI unset.
				uploadFileUri = intent.getData();
			} else {
				uploadFileUri = (Uri) intentExtras.get(Intent.EXTRA_STREAM);
			}
		} catch (Exception e) {
		}
		Log.i("URLy_Main", "contentUri onCreate: " + (uploadFileUri == null ? "null" : uploadFileUri.toString()));
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before the service stores are written below, so those writes already reach
		// applyPreference.
		preferences.registerOnSharedPreferenceChangeListener(this);
		applyResPreference(R.string.P_defaultTab);
		// An API upload always opens on the upload tab and ignores the default tab.
		if (isApiUpload) {
			tabHost.setCurrentTab(1);
		} else {
			tabHost.setCurrentTab(defaultTab);
		}
		firstStart = preferences.getBoolean("firstStart", true);
		// A missing lastVersion reads as "v0", so any real version counts as a change.
		versionChanged = !preferences.getString("lastVersion", "v0").equals(versionName);
		applyResPreference(R.string.P_jpegQuality);
		applyResPreference(R.string.P_shortenFileURLChars);
		applyResPreference(R.string.P_sharePageTitleSelection);
		applyResPreference(R.string.P_pageTitleSeparator);
		altApiUpload = getBooleanResPreference(R.string.P_altAPIUploadCheckBox);
		pageTitleOptions[0] = resources.getString(R.string.pagetitleOption1);
		pageTitleOptions[1] = resources.getString(R.string.pagetitleOption2);
		pageTitleOptions[2] = resources.getString(R.string.pagetitleOption3);
		titleLinkItem = new ActionItem();
		titleLinkItem.setTitle(pageTitleOptions[0]);
		titleLinkItem.setIcon(resources.getDrawable(R.drawable.linktitle));
		titleLinkItem.setListener(new ShareTitleLinkClickListener(this));
		linkItem = new ActionItem();
		linkItem.setTitle(pageTitleOptions[1]);
		linkItem.setIcon(resources.getDrawable(R.drawable.link));
		linkItem.setListener(new ShareLinkClickListener(this));
		imageItem = new ActionItem();
		imageItem.setTitle(getString(R.string.menu_imageUpload));
		imageItem.setIcon(resources.getDrawable(R.drawable.photos));
		imageItem.setListener(new PickImageClickListener(this));
		videoItem = new ActionItem();
		videoItem.setTitle(getString(R.string.menu_videoUpload));
		videoItem.setIcon(resources.getDrawable(R.drawable.videos));
		videoItem.setListener(new PickVideoClickListener(this));
		fileItem = new ActionItem();
		fileItem.setTitle(getString(R.string.menu_fileUpload));
		fileItem.setIcon(resources.getDrawable(R.drawable.file));
		fileItem.setListener(new PickFileClickListener(this));
		applyResPreference(R.string.P_insertPageTitleSelection);
		shareShortenerMessage = getString(R.string.shareShortenerMessage);
		shareFileMessage = getString(R.string.shareFileMessage);
		sharePostMessage = getString(R.string.sharePostMessage);
		services = resources.getStringArray(R.array.services);
		fileUploadServices = resources.getStringArray(R.array.fileUploadServices);
		resizeOptions = resources.getIntArray(R.array.resizeOptions);
		applyResPreference(R.string.P_resizeBeforeAutoUpload);
		applyResPreference(R.string.P_autoUploadMaxFileSize);
		applyResPreference(R.string.P_defaultResizeOption);
		shorteningSpinner = (Spinner) findViewById(R.id.shorteningServiceSpinner);
		String storedServices = getStringResPreference(R.string.P_servicesStore);
		uploadServiceSpinner = (Spinner) findViewById(R.id.uploadServiceSpinner);
		String storedUploadServices = getStringResPreference(R.string.P_uploadServicesStore);
		// The service stores are seeded or merged only on a fresh start, not when restoring saved
		// state.
		if (!restored) {
			isImageUpload = true;
			try {
				// First start writes both full lists and shows the disclaimer; a version change
				// merges new services and shows the changelog.
				if (firstStart) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("firstStart", false);
					editor.putString("lastVersion", versionName);
					editor.commit();
					saveServicesPreference(services, getString(R.string.P_servicesStore));
					saveServicesPreference(fileUploadServices, getString(R.string.P_uploadServicesStore));
					showDisclaimerDialog();
				} else if (versionChanged) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("lastVersion", versionName);
					editor.commit();
					if (storedServices.length() == 0) {
						saveServicesPreference(services, getString(R.string.P_servicesStore));
					} else {
						servicesStore = storedServices;
						mergeServicesPreference();
					}
					if (storedUploadServices.length() == 0) {
						saveServicesPreference(fileUploadServices, getString(R.string.P_uploadServicesStore));
					} else {
						uploadServicesStore = storedUploadServices;
						mergeUploadServicesPreference();
					}
					showChangelogDialog();
				} else {
					if (storedServices.length() == 0) {
						saveServicesPreference(services, getString(R.string.P_servicesStore));
					} else {
						servicesStore = getStringResPreference(R.string.P_servicesStore);
					}
					if (storedUploadServices.length() == 0) {
						saveServicesPreference(fileUploadServices, getString(R.string.P_uploadServicesStore));
					} else {
						uploadServicesStore = getStringResPreference(R.string.P_uploadServicesStore);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("URLy_Main", "Exception during update check: " + e.toString());
			}
			applyResPreference(R.string.P_uploadServicesStore);
		}
		Log.i("URLy_Main", "uploadServicesPreferenceString = " + uploadServicesStore);
		applyResPreference(R.string.P_servicesStore);
		buttonBarSep1 = findViewById(R.id.buttonBarSep1);
		buttonBarSep2 = findViewById(R.id.buttonBarSep2);
		applyResPreference(R.string.P_showButtonSeparator);
		copyPasteButton = (ImageButton) findViewById(R.id.buttonBarImageButton1);
		tabActionButton = (ImageButton) findViewById(R.id.buttonBarImageButton2);
		goButton = (ImageButton) findViewById(R.id.buttonBarImageButton3);
		shorteningStatusPrefix = getString(R.string.shorteningStatusText);
		shortenResult = new ShortenResult();
		longUrlEdit = (EditText) findViewById(R.id.longURLEditText);
		pageTitleText = (TextView) findViewById(R.id.longURLTitleText);
		customUrlEdit = (EditText) findViewById(R.id.customURLEditText);
		passwordEdit = (EditText) findViewById(R.id.passwordEditText);
		InputFilter[] filters = { new AlphanumericInputFilter(this) };
		passwordEdit.setFilters(filters);
		customUrlEdit.setFilters(filters);
		shortUrlEdit = (EditText) findViewById(R.id.shortURLEditText);
		shorteningStatusText = (TextView) findViewById(R.id.shorteningStatusTextView);
		shorteningShareButton = (ImageButton) findViewById(R.id.shorteningShareButton);
		shorteningStatusIcon = (ImageView) findViewById(R.id.shorteningStatusImageView);
		passwordLayout = (LinearLayout) findViewById(R.id.passwordLinearLayout);
		passwordLayout.setVisibility(View.GONE);
		longUrlEdit.setNextFocusDownId(R.id.customURLEditText);
		longUrlEdit.setNextFocusRightId(R.id.customURLEditText);
		longUrlEdit.setNextFocusUpId(R.id.shortURLEditText);
		longUrlEdit.setNextFocusLeftId(R.id.shortURLEditText);
		customUrlEdit.setNextFocusUpId(R.id.longURLEditText);
		customUrlEdit.setNextFocusLeftId(R.id.longURLEditText);
		customUrlEdit.setNextFocusDownId(R.id.shortURLEditText);
		customUrlEdit.setNextFocusRightId(R.id.shortURLEditText);
		shortUrlEdit.setNextFocusUpId(R.id.customURLEditText);
		shortUrlEdit.setNextFocusLeftId(R.id.customURLEditText);
		shortUrlEdit.setNextFocusDownId(R.id.longURLEditText);
		shortUrlEdit.setNextFocusRightId(R.id.longURLEditText);
		shortenProgressHeading = getString(R.string.shorteningProgressDialogHeading);
		shortenProgressMessage = getString(R.string.shorteningProgressDialogMessage);
		songProgressHeading = getString(R.string.songsearchProgressDialogHeading);
		songProgressMessage = getString(R.string.songsearchProgressDialogMessage);
		longUrlHint = getString(R.string.longURL_hint);
		songQueryHint = getString(R.string.songsearchQuery_hint);
		songResultHeading = getString(R.string.songsearchResultHeading);
		applyResPreference(R.string.P_addPrefixCheckbox);
		applyResPreference(R.string.P_removePrefixCheckbox);
		pasteFromClipboardOnStart = getBooleanResPreference(R.string.P_pasteCheckbox, false);
		// Automatic shortening and uploading are off after a restore, on first start and after a
		// version change.
		autoperform = !restored && !firstStart && !versionChanged
				? getBooleanResPreference(R.string.P_autoperformCheckbox, true) : false;
		autoperformUpload = !restored && !firstStart && !versionChanged
				? getBooleanResPreference(R.string.P_autoperformUploadCheckbox) : false;
		applyResPreference(R.string.P_shortenFileURL);
		applyResPreference(R.string.P_shortenFileURLDefault);
		applyResPreference(R.string.P_clipboardCheckbox);
		applyResPreference(R.string.P_clipboardFileCheckbox);
		// The custom URL prompt defaults to on.
		customPrompt = getBooleanResPreference(R.string.P_custompromptCheckbox, true);
		applyResPreference(R.string.P_shareCheckbox);
		applyResPreference(R.string.P_anonymiseCheckbox);
		applyResPreference(R.string.P_fetchPageTitleCheckbox);
		applyResPreference(R.string.P_yourls_server);
		applyResPreference(R.string.P_yourls_apikey);
		applyResPreference(R.string.P_shurly_server);
		applyResPreference(R.string.P_kcyme_username);
		applyResPreference(R.string.P_kcyme_apikey);
		applyResPreference(R.string.P_fwd4me_apikey);
		applyResPreference(R.string.P_cloudApp_mail);
		applyResPreference(R.string.P_cloudApp_password);
		initiateShorteningServiceSpinner();
		shorteningShareButton.setOnClickListener(new ShareShortUrlClickListener(this));
		// A restored instance only returns to its saved tab; a fresh start empties the cache and
		// selects the first shortening service.
		if (restored) {
			String selectedTab = savedInstanceState.getString("selectedTab");
			if (selectedTab != null) {
				tabHost.setCurrentTabByTag(selectedTab);
			}
		} else {
			clearCache();
			pageTitleText.setVisibility(pageTitleText.length() > 0 ? View.VISIBLE : View.GONE);
			useYoutube = getBooleanResPreference(R.string.P_useYoutubeCheckbox, true);
			try {
				selectedService = (String) shorteningSpinner.getItemAtPosition(0);
			} catch (Exception e) {
				shorteningSpinner.setSelection(0);
				selectedService = (String) shorteningSpinner.getItemAtPosition(0);
			}
		}
		uploadCopyLayout = (LinearLayout) findViewById(R.id.uploadCopyCheckboxLinearLayout);
		applyResPreference(R.string.P_twitterOAuthToken);
		applyResPreference(R.string.P_twitterOAuthSecret);
		applyResPreference(R.string.P_twitterUsername);
		applyResPreference(R.string.P_picplzOAuthToken);
		applyResPreference(R.string.P_ifileit_apikey);
		applyResPreference(R.string.P_dropboxOAuthToken);
		applyResPreference(R.string.P_dropboxOAuthSecret);
		applyResPreference(R.string.P_boxAuthToken);
		applyResPreference(R.string.P_removeFilePrefixCheckbox);
		// The screen name comes from the launching app: from a twitterName extra for API uploads,
		// or from the screen name extra for the two other launch modes.
		if (!isTwiccaUpload && !isTwiccaTweet) {
			if (isApiUpload && intentExtras != null && intentExtras.containsKey("twitterName")) {
				twitterScreenName = intentExtras.getString("twitterName");
			}
		} else {
			twitterScreenName = intentExtras.getString("jp.r246.twicca.USER_SCREEN_NAME");
		}
		applyResPreference(R.string.P_useProxyServer);
		applyResPreference(R.string.P_proxyUsername);
		applyResPreference(R.string.P_proxyPassword);
		applyResPreference(R.string.P_proxyServer);
		uploadCharsLeftText = (TextView) findViewById(R.id.uploadMessageCharsLeftTextView);
		uploadMessageEdit = (EditText) findViewById(R.id.uploadMessagePostEditText);
		uploadShareButton = (ImageButton) findViewById(R.id.uploadShareButton);
		uploadImageView = (ImageView) findViewById(R.id.uploadImageView);
		filenameText = (TextView) findViewById(R.id.filenameTextView);
		filesizeText = (TextView) findViewById(R.id.filesizeTextView);
		resizeOptionText = (TextView) findViewById(R.id.selectedResizeOptionTextView);
		uploadUrlEdit = (EditText) findViewById(R.id.uploadURLEditText);
		uploadStatusText = (TextView) findViewById(R.id.uploadStatusTextView);
		uploadStatusIcon = (ImageView) findViewById(R.id.uploadStatusImageView);
		resizeNoneLabel = getString(R.string.fileUpload_resizeNone);
		resizeInstructions = getString(R.string.fileUpload_resizeInstructions);
		fileSizeLabel = getString(R.string.fileUpload_fileSize);
		resizeTargetLabel = getString(R.string.fileUpload_resizeTargetSize);
		selectFileHint = getString(R.string.fileUploadSelectFileHint);
		uploadCopyCheckbox = (CheckBox) findViewById(R.id.uploadCopyCheckbox);
		postProgressHeading = getString(R.string.postProgressDialogHeading);
		postProgressMessage = getString(R.string.postProgressDialogMessage);
		applyResPreference(R.string.P_copyToMessageTabCheckbox);
		applyResPreference(R.string.P_gallery3URL);
		applyResPreference(R.string.P_gallery3AlbumURL);
		applyResPreference(R.string.P_gallery3_apikey);
		applyResPreference(R.string.P_andftp_server);
		applyResPreference(R.string.P_andftp_httpServer);
		applyResPreference(R.string.P_andftp_username);
		applyResPreference(R.string.P_andftp_password);
		applyResPreference(R.string.P_andftp_path);
		uploadCopyCheckbox.setOnCheckedChangeListener(new ToggleCheckedListener(this));
		uploadMessageEdit.addTextChangedListener(new UploadMessageTextWatcher(this));
		uploadShareButton.setOnClickListener(new ShareUploadUrlClickListener(this));
		uploadImageView.setOnClickListener(new ShowResizeOptionsClickListener(this));
		// Without a retained instance the preview starts hidden, and an API upload takes its
		// service from the preference.
		if (previous == null) {
			isImageUpload = true;
			if (isApiUpload) {
				selectedUploadService = getStringResPreference(R.string.P_altAPIUploadSelection);
				applyResPreference(R.string.P_uploadServicesStore);
			}
			uploadImageView.setVisibility(View.GONE);
			resizeOptionText.setVisibility(View.GONE);
		} else {
			// Take over the state of the previous instance after a configuration change
			isImageUpload = previous.isImageUpload;
			isVideoUpload = previous.isVideoUpload;
			uploadFile = previous.uploadFile;
			uploadFileName = previous.uploadFileName;
			uploadFilePath = previous.uploadFilePath;
			fileInfo = previous.fileInfo;
			selectedUploadService = previous.selectedUploadService;
			// Reloading the store here rebuilds the spinner with the service just copied, so that
			// selection is kept.
			applyResPreference(R.string.P_uploadServicesStore);
			uploadFileUri = previous.uploadFileUri;
			mimeType = previous.mimeType;
			uploadBitmap = previous.uploadBitmap;
			if (uploadBitmap != null) {
				uploadImageView.setImageBitmap(uploadBitmap);
			}
			uploadImageView.setVisibility(previous.uploadImageView.getVisibility());
			imageHeight = previous.imageHeight;
			imageWidth = previous.imageWidth;
			selectedResizeHeight = previous.selectedResizeHeight;
			selectedResizeWidth = previous.selectedResizeWidth;
			resizeOptionText.setText(previous.resizeOptionText.getText());
			resizeOptionText.setVisibility(previous.resizeOptionText.getVisibility());
			uploadMessageEdit.setText(previous.uploadMessageEdit.getText());
			postMessageHeading.setText(previous.postMessageHeading.getText());
			filenameText.setText(previous.filenameText.getText());
			filesizeText.setText(previous.filesizeText.getText());
			uploadCopyCheckbox.setChecked(previous.uploadCopyCheckbox.isChecked());
			uploadCopyLayout.setVisibility(previous.uploadCopyLayout.getVisibility());
			uploadFileSize = previous.uploadFileSize;
		}
		// Applied after the copy state is known, so the limit matches the checkbox.
		applyUploadCharLimit();
		postCharsLeftText = (TextView) findViewById(R.id.postCharsLeftTextView);
		postMessageEdit = (EditText) findViewById(R.id.postMessageEditText);
		postShareButton = (ImageButton) findViewById(R.id.postShareButton);
		postStatusText = (TextView) findViewById(R.id.postStatusTextView);
		postStatusIcon = (ImageView) findViewById(R.id.postStatusImageView);
		postShortenButton = (Button) findViewById(R.id.postShortenButton);
		postUrlsButton = (ImageButton) findViewById(R.id.postURLsButton);
		postSymbolsButton = (Button) findViewById(R.id.postSymbolsButton);
		postUrlEdit = (EditText) findViewById(R.id.postURLEditText);
		postUrlShareButton = (ImageButton) findViewById(R.id.postURLShareButton);
		Log.i("URLy_Main", "EXTRA_TEXT:");
		try {
			// Shared text is read only for ordinary share launches, not for the ACTION_UPLOAD,
			// ACTION_SHOW_TWEET or API launches.
			if (intentExtras != null && !isTwiccaUpload && !isTwiccaTweet && !isApiUpload
					&& intentExtras.containsKey(Intent.EXTRA_TEXT)) {
				Object extraText = intentExtras.get(Intent.EXTRA_TEXT);
				if (extraText instanceof String) {
					this.sharedText = (String) extraText;
				} else if (extraText instanceof SpannableString) {
					String text = ((SpannableString) extraText).toString();
					// For this format the text is kept line by line up to and including the first
					// line that starts with the link, and that line becomes the long URL.
					if (text.contains("http://pulse.me/")) {
						// Take the lines up to the pulse.me link, which becomes the long URL
						String[] lines = text.split("\n");
						for (String line : lines) {
							this.sharedText = this.sharedText + line + "\n";
							if (line.startsWith("http://pulse.me/")) {
								longUrlEdit.setText(line);
								break;
							}
						}
					} else {
						this.sharedText = text;
					}
				}
			}
		} catch (Exception e) {
			Log.e("URLy_Main", e.toString());
		}
		if (this.sharedText != null) {
			Log.i("URLy_Main", this.sharedText);
		} else {
			Log.i("URLy_Main", "NULL");
		}
		postShareButton.setOnClickListener(new SharePostClickListener(this));
		postUrlShareButton.setOnClickListener(new SharePostUrlClickListener(this));
		postShortenButton.setOnClickListener(new ShortenLongPostClickListener(this));
		postUrlsButton.setOnClickListener(new ShortenPostUrlsClickListener(this));
		postSymbolsButton.setOnClickListener(new SymbolsDialogClickListener(this));
		postMessageEdit.addTextChangedListener(new PostMessageTextWatcher(this));
		if (previous != null) {
			postMessageEdit.setText(previous.postMessageEdit.getText());
		}
		updatePostCharCount();
		// Routing: a retained instance keeps its tab; a file URI starts the upload preparation,
		// automatic when allowed; otherwise the clipboard may be pasted; any other shared text or
		// the ACTION_SHOW_TWEET launch goes to handleSharedText.
		if (previous != null) {
			tabHost.setCurrentTab(previous.tabHost.getCurrentTab());
		} else if (!isTwiccaTweet
				&& (this.sharedText == null || this.sharedText.length() <= 0 || uploadFileUri != null)) {
			if (uploadFileUri != null) {
				if (autoperformUpload) {
					prepareFileUpload(true);
				} else {
					prepareFileUpload();
				}
			} else if (pasteFromClipboardOnStart && !restored) {
				pasteFromClipboard();
			}
		} else {
			handleSharedText();
		}
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		updateOptionsIcon(tabHost.getCurrentTab());
		copyPasteButton.setOnClickListener(new CopyPasteClickListener(this));
		tabActionButton.setOnClickListener(new TabActionButtonClickListener(this));
		goButton.setOnClickListener(new TabGoClickListener(this));
		// Applied last so it overrides what the routing above set for the upload tab.
		if (isApiUpload) {
			uploadCopyLayout.setVisibility(View.GONE);
			if (this.sharedText != null) {
				uploadMessageEdit.setText(this.sharedText);
			}
			applyUploadCharLimit();
			if (altApiUpload) {
				selectedUploadService = getStringResPreference(R.string.P_altAPIUploadSelection);
			}
		}
		Log.i("URLy_Main", "contentUri at end of onCreate: "
				+ (uploadFileUri == null ? "null" : uploadFileUri.toString()));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = true;
		// The ids match those added in addMenuItems and onPrepareOptionsMenu; unknown ids go to
		// the superclass.
		switch (item.getItemId()) {
		case 1:
			clearCurrentTab();
			break;
		case 2:
			showChangelogDialog();
			break;
		case 3:
			showAboutDialog();
			break;
		case 4: {
			// Swap long and short URL
			String longUrl = longUrlEdit.getText().toString();
			longUrlEdit.setText(shortUrlEdit.getText().toString());
			shortUrlEdit.setText(longUrl);
			break;
		}
		case 5:
			openPreferences();
			break;
		case 6:
			pickImage();
			break;
		case 8:
			insertShortUrl();
			break;
		case 9:
			insertUploadUrl();
			break;
		case 10:
			openInBrowser();
			break;
		case 11:
			insertIntoPost(uploadMessageEdit.getText().toString());
			break;
		case 12:
			clearCache();
			break;
		case 13:
			showFeedbackDialog();
			break;
		case 14: {
			Uri uri = Uri.parse("http://www.twitter.com/" + twitterUsername);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
		case 16:
			toggleForumCode();
			break;
		case 17:
			openLicenses();
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so the items and their enabled states match the
		// current tab and field contents.
		hideSoftKeyboard();
		super.onPrepareOptionsMenu(menu);
		// Removing group 0 drops the items of the previous build before adding new ones.
		menu.removeGroup(0);
		if (tabHost.getCurrentTab() == 0) {
			menu.add(0, 4, 0, R.string.menu_swap).setIcon(android.R.drawable.ic_menu_rotate);
			menu.add(0, 9, 0, R.string.menu_insertFileURL)
					.setIcon(android.R.drawable.ic_menu_upload).setEnabled(uploadUrlEdit.length() > 0);
			menu.add(0, 10, 0, R.string.menu_openInBrowser)
					.setIcon(android.R.drawable.ic_menu_view).setEnabled(shortUrlEdit.length() > 0);
			addMenuItems(menu);
		} else if (tabHost.getCurrentTab() == 1) {
			menu.add(0, 6, 0, R.string.menu_imageUpload)
					.setIcon(android.R.drawable.ic_menu_gallery);
			menu.add(0, 16, 0,
					hasForumCode() ? getString(R.string.removeForumCode)
							: getString(R.string.insertForumCode))
					.setIcon(android.R.drawable.ic_menu_edit).setEnabled(uploadUrlEdit.length() > 0);
			menu.add(0, 10, 0, R.string.menu_openInBrowser)
					.setIcon(android.R.drawable.ic_menu_view).setEnabled(uploadUrlEdit.length() > 0);
			addMenuItems(menu);
		} else if (tabHost.getCurrentTab() == 2) {
			menu.add(0, 8, 0, R.string.menu_insertShortURL)
					.setIcon(android.R.drawable.ic_menu_mapmode).setEnabled(shortUrlEdit.length() > 0);
			menu.add(0, 9, 0, R.string.menu_insertFileURL)
					.setIcon(android.R.drawable.ic_menu_upload).setEnabled(uploadUrlEdit.length() > 0);
			menu.add(0, 11, 0, R.string.menu_insertDescriptionURL)
					.setIcon(android.R.drawable.ic_menu_edit).setEnabled(uploadMessageEdit.length() > 0);
			addMenuItems(menu);
		}
		return true;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved status already contains the prefix, so it is shown as saved.
		showShorteningStatusText(savedInstanceState.getInt("shorteningStatusCode"),
				savedInstanceState.getString("shorteningStatus"), true);
		pageTitleText.setText(savedInstanceState.getString("pageTitle"));
		pageTitleText.setVisibility(savedInstanceState.getInt("pageTitleVisibility"));
		selectedUploadService = savedInstanceState.getString("selectedUploadService");
		// Restores the tab by the tag saved in onSaveInstanceState.
		tabHost.setCurrentTabByTag(savedInstanceState.getString("selectedTab"));
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning the whole instance lets onCreate copy both fields and widget contents from it.
		return this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The status is saved with its prefix, which is why onRestoreInstanceState shows it
		// unchanged.
		outState.putString("shorteningStatus", shorteningStatusText.getText().toString());
		outState.putBoolean("success",
				shortenResult.success && shortenResult.shortUrl.toLowerCase().startsWith("http://"));
		outState.putInt("shorteningStatusCode", shorteningStatusCode);
		outState.putString("selectedTab", tabHost.getCurrentTabTag());
		outState.putString("pageTitle", pageTitleText.getText().toString());
		outState.putInt("pageTitleVisibility", pageTitleText.getVisibility());
		outState.putString("selectedUploadService", selectedUploadService);
		// Marks the bundle so onCreate treats the next start as a restore.
		outState.putBoolean("appResume", true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every changed key goes to applyPreference, which ignores keys it does not know.
		applyPreference(key);
	}
}
