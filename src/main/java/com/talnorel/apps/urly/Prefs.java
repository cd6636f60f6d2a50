/*
 * Runs the app's settings screen. It inflates two preference resources, seeds the stored service
 * lists when they are missing, fills several list preferences with entries built in code, and
 * shows one checkbox per linked account or chosen folder, checked when the needed values are in
 * SharedPreferences. Clicking a checkbox hands control to a listener object built with this
 * activity. Login and folder screens report back through onActivityResult, which checks the
 * callback URI and either starts a task that receives this activity or writes the result to the
 * store itself. Those helpers reach the private fields and methods through the static accessor
 * pairs, and each status update rereads the store rather than the in-memory token fields.
 */
package com.talnorel.apps.urly;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.EditText;

import java.io.File;

import org.json.JSONArray;

import unnamed.OAuthConsumerKeys;
import unnamed.OAuthEndpoints;
import unnamed.PrefsNameChangeListener;
import unnamed.PrefsPicplzLoginClick;
import unnamed.PrefsBoxLoginClick;
import unnamed.PrefsBoxFolderClick;
import unnamed.PrefsDropboxLoginClick;
import unnamed.PrefsDropboxFolderClick;
import unnamed.PrefsGoogleLoginClick;
import unnamed.PrefsGallery3AlbumClick;
import unnamed.PrefsPasswordChangeListener;
import unnamed.PrefsApiKeyRequestClick;
import unnamed.DefaultValuePreferenceListener;
import unnamed.MaxValueTextWatcher;
import unnamed.PrefsExportClick;
import unnamed.PrefsTwitterLoginClick;
import unnamed.PrefsImgurLoginClick;
import unnamed.PrefsImgurAlbumClick;
import unnamed.TwitterAuthTask;
import unnamed.DropboxAuthTask;
import unnamed.GoogleAuthTask;
import unnamed.ImgurAuthTask;
import unnamed.PicplzTokenTask;
import unnamed.WebUtils;

/**
 * onCreate has to run before any static accessor returns something useful, because it sets
 * prefStore, every preference field and the cached credential strings.
 */
public class Prefs extends PreferenceActivity {

    /**
     * Status checkboxes, one per account or destination. They are looked up in onCreate, and
     * updateStatusPref uses them without a null check, so each key has to exist in the inflated
     * XML.
     */
    private CheckBoxPreference twitterStatusPref;
    private CheckBoxPreference googlStatusPref;
    private CheckBoxPreference imgurStatusPref;
    private CheckBoxPreference imgurAlbumStatusPref;
    private CheckBoxPreference picplzStatusPref;
    private CheckBoxPreference ifileitStatusPref;
    private CheckBoxPreference dropboxStatusPref;
    private CheckBoxPreference dropboxFolderStatusPref;
    private CheckBoxPreference boxFolderStatusPref;
    private CheckBoxPreference boxStatusPref;
    private CheckBoxPreference gallery3AlbumStatusPref;
    /**
     * Trimmed value of the "userAgent" key, read once in onCreate. It stays empty when the key is
     * absent.
     */
    private String userAgent = "";
    private EditTextPreference jpegQualityPref;
    /**
     * Set in onCreate from the preference manager. Before that, readStringPref and readBoolean
     * catch the NullPointerException and return their defaults instead of failing.
     */
    private SharedPreferences prefStore;
    /**
     * Filled and read only through setAlbums and getAlbums (albumNames likewise). Nothing else in
     * this class touches them.
     */
    private JSONArray albums;
    private ListPreference resizeBeforeAutoUploadPref;
    private ListPreference defaultResizePref;
    private ListPreference sharePageTitlePref;
    private ListPreference insertPageTitlePref;
    private ListPreference defaultTabPref;
    private ListPreference altShortenerPref;
    private ListPreference altUploadPref;
    private EditText jpegQualityEdit;
    private String[] albumNames;
    private EditTextPreference cloudAppMailPref;
    private EditTextPreference cloudAppPasswordPref;
    private EditTextPreference cloudAppMail2Pref;
    private EditTextPreference cloudAppPassword2Pref;
    private Preference exportPref;
    private OAuthConsumerKeys oauthConsumer;
    private OAuthEndpoints oauthProvider;
    /**
     * In-memory credential copies. The Dropbox, Box, Imgur and Picplz values are loaded from the
     * store in onCreate. twitterToken starts empty and changes only through setTwitterToken. The
     * static setters change these fields only and never write SharedPreferences.
     */
    private String twitterToken = "";
    private String dropboxToken = "";
    private String dropboxSecret = "";
    private String boxToken = "";
    private String imgurToken = "";
    private String imgurSecret = "";
    private String picplzToken = "";
    private String folderId = "";
    private String dropboxFolderId = "";
    private String dropboxFolderCache = "";
    /**
     * Gallery3 connection settings, loaded and trimmed in onCreate. The URL also goes through
     * WebUtils.ensureHttpPrefix there.
     */
    private String gallery3Url = "";
    private String gallery3ApiKey = "";
    private String gallery3Album = "";
    private boolean gallery3AcceptAnyCert = false;
    private String gallery3HttpUser = "";
    private String gallery3HttpPassword = "";
    private String boxAuthToken = "";
    private String dropboxUid = "";
    /**
     * Has no initializer, so it stays null until onCreate reads it, unlike the empty-string
     * defaults around it.
     */
    private String twitterUsername;
    /**
     * Used to label the Dropbox root in saveDropboxFolder and returned by getDropboxRoot. Nothing
     * in this class assigns it, so it is always "Sandbox" here.
     */
    private String dropboxRoot = "Sandbox";
    /**
     * Off-summary text used by uncheckPref. Empty means the generic "Failed." text. It keeps its
     * value until setFailureMessage replaces it.
     */
    private String failureMessage = "";

    /**
     * Returns "" rather than null when the key is missing. If getString throws, for example with a
     * ClassCastException because the key holds a non-string value, the exception is swallowed and
     * "" is returned. This lets every status method call length() on the result directly.
     */
    private String readStringPref(int resId) {
        String val = "";
        try {
            val = prefStore.getString(getString(resId), "");
        } catch (Exception ignored){}
        return val;
    }

    /**
     * Same pattern as readStringPref: a missing key, a non-boolean value or a null prefStore all
     * yield false.
     */
    private boolean readBoolean(int resId) {
        boolean val = false;
        try {
            val = prefStore.getBoolean(getString(resId), false);
        } catch (Exception ignored){}
        return val;
    }

    /**
     * Each request code must match the one used when the login or folder screen was started. Codes
     * 1, 2, 3, 5 and 6 only start a task after a matching callback. Code 7 stores a token itself.
     * Codes 4 and 8 save a chosen folder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // An empty bundle stands in for a cancelled or data-less result, so the containsKey checks
        // below simply fail and those cases do nothing. Box (code 7) is the exception: it still
        // redraws its status.
        Bundle returnBundle = new Bundle();
        if (data != null && resultCode == RESULT_OK) {
            returnBundle = data.getExtras();
        }


        // Every branch ends in break, so each result is handled by exactly one case, and unknown
        // codes are ignored.
        switch (requestCode) {
        /**
         * Twitter authentication result
         */
        case 1:
            // The login screen returns the redirect URL it reached under "callbackURL". Without
            // that extra, the Twitter status is not touched at all.
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    // Only a URI with scheme "talnorel-urly" and host "twitterOauth" is accepted.
                    // Anything else is dropped silently, with no status change.
                    if (scheme != null && scheme.equals("talnorel-urly")
                            && ouathhost != null
                            && ouathhost.equals("twitterOauth")) {
                        String oauth_verifier = oauthUri
                                .getQueryParameter("oauth_verifier");
                        // A non-empty oauth_verifier is passed as the single argument to
                        // TwitterAuthTask, which receives this activity so it can reach the static
                        // accessors.
                        if (oauth_verifier != null && oauth_verifier.length() > 0) {
                            TwitterAuthTask task = new TwitterAuthTask(this);
                            String[] twitterParams = new String[1];
                            twitterParams[0] = oauth_verifier;
                            task.execute(twitterParams);
                        } else {
                            // Passing "" rather than null means that, if the stored Twitter
                            // credentials are incomplete, the checkbox is unchecked with the
                            // summary "Failed.".
                            updateTwitterStatus("");
                        }
                    }
                }
            }
            break;
        /**
         * Google authentication result
         */
        case 2:
            // Google follows the Twitter pattern: it requires host "googlOauth", hands the
            // verifier to GoogleAuthTask, or marks the status failed when the verifier is missing.
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    if (scheme != null && scheme.equals("talnorel-urly")
                            && ouathhost != null
                            && ouathhost.equals("googlOauth")) {
                        String oauth_verifier = oauthUri
                                .getQueryParameter("oauth_verifier");
                        if (oauth_verifier != null && oauth_verifier.length() > 0) {
                            GoogleAuthTask task = new GoogleAuthTask(this);
                            String[] googlParams = new String[1];
                            googlParams[0] = oauth_verifier;
                            task.execute(googlParams);
                        } else {
                            updateGooglStatus("");
                        }
                    }
                }
            }
            break;
        /**
         * Dropbox authentication result
         */
        case 3:
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    if (scheme != null && scheme.equals("talnorel-urly")
                            && ouathhost != null
                            && ouathhost.equals("dropboxOauth")) {
                        // Dropbox needs the "uid" query parameter rather than an oauth_verifier. A
                        // non-empty uid goes to DropboxAuthTask; otherwise the status is marked
                        // failed.
                        String uid = oauthUri
                                .getQueryParameter("uid");
                        if (uid != null && uid.length() > 0) {
                            DropboxAuthTask task = new DropboxAuthTask(this);
                            String[] dropboxParams = new String[1];
                            dropboxParams[0] = uid;
                            task.execute(dropboxParams);
                        } else {
                            updateDropboxStatus("");
                        }
                    }
                }
            }
            break;
        /**
         * Dropbox folder
         */
        case 4:
            // The folder chooser returns the picked path under "selectedFolder". saveDropboxFolder
            // ignores a null value. The status is redrawn either way, so a cancel still shows
            // whatever folder is stored.
            if (resultCode == RESULT_OK) {
                String folderUrl = data.getStringExtra("selectedFolder");
                saveDropboxFolder(folderUrl);
                refreshDropboxFolder();
            } else {
                refreshDropboxFolder();
            }
            break;
        /**
         * Imgur authentication result
         */
        case 5:
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    // Imgur and Picplz callbacks are matched on an http scheme and their own
                    // callback hosts, not on the talnorel-urly scheme the other services use.
                    if (scheme != null && scheme.equals("http")
                            && ouathhost != null
                            && ouathhost.equals("imgur.callback.example")) {
                        String oauth_verifier = oauthUri
                                .getQueryParameter("oauth_verifier");
                        // As with Twitter, a present verifier goes to ImgurAuthTask and a missing
                        // one marks the Imgur status failed.
                        if (oauth_verifier != null && oauth_verifier.length() > 0) {
                            ImgurAuthTask task = new ImgurAuthTask(this);
                            String[] args = new String[1];
                            args[0] = oauth_verifier;
                            task.execute(args);
                        } else {
                            updateImgurStatus("");
                        }
                    }
                }
            }
            break;
        /**
         * Picplz authentication result
         */
        case 6:
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    if (scheme != null && scheme.equals("http")
                            && ouathhost != null
                            && ouathhost.equals("picplz.callback.example")) {
                        // Picplz returns an authorization "code" instead of a verifier. The code
                        // is exchanged for a token by the task below.
                        String code = oauthUri.getQueryParameter("code");
                        if (code != null && code.length() > 0) {
                            // The code is appended last. For a callback carrying code=abc, the
                            // built URL ends with "&code=abc", and PicplzTokenTask receives that
                            // full URL as its only argument.
                            String url = "https://picplz.com/oauth2/access_token"
                                + "?client_id=YOUR_PICPLZ_CLIENT_ID"
                                + "&client_secret=YOUR_PICPLZ_CLIENT_SECRET"
                                + "&grant_type=authorization_code"
                                + "&redirect_uri=http://picplz.callback.example" + "&code="
                                + code;
                            PicplzTokenTask task = new PicplzTokenTask(this);
                            String[] tokenUrl = new String[1];
                            tokenUrl[0] = url;
                            task.execute(tokenUrl);
                        } else {
                            updatePicplzStatus("");
                        }
                    }
                }
            }
            break;
        /**
         * Box authentication result
         */
        case 7:
            if (returnBundle.containsKey("callbackURL")) {
                String callbackURL = returnBundle.getString("callbackURL");
                Uri oauthUri = Uri.parse(callbackURL);
                if (oauthUri != null && oauthUri != Uri.EMPTY) {
                    String scheme = oauthUri.getScheme();
                    String ouathhost = oauthUri.getHost();
                    if (scheme != null && scheme.equals("talnorel-urly")
                            && ouathhost != null
                            && ouathhost.equals("boxAuth")) {
                        // Box puts the token straight into the callback as "auth_token", so no
                        // task runs. The field takes whatever getQueryParameter returns, null
                        // included, while boxToken and the store change only for a non-empty
                        // value.
                        boxAuthToken = oauthUri.getQueryParameter("auth_token");
                        if (boxAuthToken != null && boxAuthToken.length() > 0) {
                            // save the auth token immediately
                            boxToken = boxAuthToken;
                            SharedPreferences.Editor spe = prefStore.edit();
                            spe.putString(getString(R.string.P_boxAuthToken), boxToken);
                            spe.commit();
                        }
                    }
                }
            }
            // This runs for every code-7 result, including a cancel. If a token was already
            // stored, the checkbox stays checked. If none is stored, it shows "Failed.".
            updateBoxStatus("");
            break;
        /**
         * Box folder
         */
        case 8:
            // The Box chooser returns both an ID and a display name. saveBoxFolder writes nothing
            // unless both are non-null, and the status is redrawn in either branch.
            if (resultCode == RESULT_OK) {
                String selectedFolderId = data.getStringExtra("selectedFolderID");
                String folderName = data.getStringExtra("selectedFolderName");
                saveBoxFolder(selectedFolderId, folderName);
                refreshBoxFolder();
            } else {
                refreshBoxFolder();
            }
            break;
        }
    }

    /**
     * Each refresh method passes null so the off-summary from the XML is kept. The update methods
     * are also called with "" to show "Failed." or with a message to show that message.
     */
    private void refreshTwitter() {
        updateTwitterStatus(null);
    }

    /**
     * Twitter counts as linked only when token, secret and username are all non-empty. The
     * username is shown after the on-summary prefix.
     */
    private void updateTwitterStatus (String errorText) {
        String token = readStringPref(R.string.P_twitterOAuthToken);
        String secret = readStringPref(R.string.P_twitterOAuthSecret);
        String username = readStringPref(R.string.P_twitterUsername);
        boolean enabled = token.length() > 0 && secret.length() > 0
        && username.length() > 0;
        updateStatusPref(enabled, twitterStatusPref, username, errorText);
    }

    private void refreshGoogl() {
        updateGooglStatus(null);
    }

    /**
     * Google needs only a token and a secret, and passes no detail text, so the on-summary is the
     * plain text.
     */
    private void updateGooglStatus (String errorText) {
        String token = readStringPref(R.string.P_googlOAuthToken);
        String secret = readStringPref(R.string.P_googlOAuthSecret);
        boolean enabled = token.length() > 0 && secret.length() > 0;
        updateStatusPref(enabled, googlStatusPref, null, errorText);
    }

    private void refreshImgurAlbum() {
        updateImgurAlbumStatus(null);
    }

    /**
     * The album counts as chosen by its ID alone. The name is only display text, and an empty name
     * falls back to the plain on-summary.
     */
    private void updateImgurAlbumStatus (String errorText) {
        String albumId = readStringPref(R.string.P_imgurAlbumID);
        String albumName = readStringPref(R.string.P_imgurAlbumName);
        boolean enabled = albumId.length() > 0;
        updateStatusPref(enabled, imgurAlbumStatusPref, albumName, errorText);
    }

    private void refreshImgur() {
        updateImgurStatus(null);
    }

    /**
     * Imgur is linked when both the OAuth token and secret are stored, with no detail text.
     */
    private void updateImgurStatus (String errorText) {
        String token = readStringPref(R.string.P_imgurOAuthToken);
        String secret = readStringPref(R.string.P_imgurOAuthSecret);
        boolean enabled = token.length() > 0 && secret.length() > 0;
        updateStatusPref(enabled, imgurStatusPref, null, errorText);
    }

    private void refreshPicplz() {
        updatePicplzStatus(null);
    }


    /**
     * Picplz keeps only a single OAuth token, so that alone decides the checkbox.
     */
    private void updatePicplzStatus (String errorText) {
        String token = readStringPref(R.string.P_picplzOAuthToken);
        boolean enabled = token.length() > 0;
        updateStatusPref(enabled, picplzStatusPref, null, errorText);
    }

    private void refreshIfileit() {
        updateIfileitStatus(null);
    }

    /**
     * The ifileit checkbox reflects whether an API key is stored, as written by storeIfileitKey.
     */
    private void updateIfileitStatus (String errorText) {
        String token = readStringPref(R.string.P_ifileit_apikey);
        boolean enabled = token.length() > 0;
        updateStatusPref(enabled, ifileitStatusPref, null, errorText);
    }

    private void refreshDropbox() {
        updateDropboxStatus(null);
    }

    /**
     * Dropbox needs token, secret and UID all non-empty. Any one of them missing leaves the
     * checkbox unchecked.
     */
    private void updateDropboxStatus (String errorText) {
        String token = readStringPref(R.string.P_dropboxOAuthToken);
        String secret = readStringPref(R.string.P_dropboxOAuthSecret);
        String uid = readStringPref(R.string.P_dropboxUID);
        boolean enabled = token.length() > 0 && secret.length() > 0 && uid.length() > 0;
        updateStatusPref(enabled, dropboxStatusPref, null, errorText);
    }

    private void refreshBox() {
        updateBoxStatus(null);
    }

    /**
     * Box uses a single auth token, the value case 7 of onActivityResult writes.
     */
    private void updateBoxStatus (String errorText) {
        String authToken = readStringPref(R.string.P_boxAuthToken);
        boolean enabled = authToken.length() > 0;
        updateStatusPref(enabled, boxStatusPref, null, errorText);
    }

    private void refreshBoxFolder() {
        updateBoxFolderStatus(null);
    }

    /**
     * The Box folder counts only when both name and ID are stored, matching saveBoxFolder, which
     * always writes them together.
     */
    private void updateBoxFolderStatus (String errorText) {
        String folderName = readStringPref(R.string.P_boxFolderName);
        String folderId = readStringPref(R.string.P_boxFolderID);
        boolean enabled = folderName.length() > 0 && folderId.length() > 0;
        updateStatusPref(enabled, boxFolderStatusPref, folderName, errorText);
    }

    private void refreshDropboxFolder() {
        updateDropboxFolderStatus(null);
    }

    /**
     * Only the name is checked. saveDropboxFolder turns an empty path into a bracketed root label,
     * so choosing the root still counts as a set folder.
     */
    private void updateDropboxFolderStatus (String errorText) {
        String folderName = readStringPref(R.string.P_dropboxFolderName);
        boolean enabled = folderName.length() > 0;
        updateStatusPref(enabled, dropboxFolderStatusPref, folderName, errorText);
    }

    private void refreshGallery3() {
        updateGallery3Status(null);
    }

    /**
     * Gallery3 is considered set up by the album URL alone. The album name is only display text.
     */
    private void updateGallery3Status (String errorText) {
        String albumUrl = readStringPref(R.string.P_gallery3AlbumURL);
        String albumName = readStringPref(R.string.P_gallery3AlbumName);
        boolean enabled = albumUrl.length() > 0;
        updateStatusPref(enabled, gallery3AlbumStatusPref, albumName, errorText);
    }

    /**
     * Sets the checkbox from enabled and always rewrites the on-summary. With no detail text it
     * uses the googlStatusSummaryOn string; otherwise it uses twitterStatusSummaryOn, a space and
     * the text. Both strings are shared by all services. For example, enabled=true with "bob"
     * shows the Twitter prefix followed by " bob".
     */
    private void updateStatusPref(boolean enabled, CheckBoxPreference pref,
            String CheckedText, String errorText) {
        pref.setChecked(enabled);
        if (CheckedText == null || CheckedText.length() == 0) {
            pref.setSummaryOn(getString(R.string.googlStatusSummaryOn));
        } else {
            pref.setSummaryOn(getString(R.string.twitterStatusSummaryOn)
                    + " " + CheckedText);
        }
        // The off-summary changes only when the item is disabled and errorText is non-null. A null
        // leaves the existing text, "" writes "Failed.", and any other text is shown as given.
        if (!enabled && errorText != null) {
            if (errorText.length() > 0) {
                pref.setSummaryOff(errorText);
            } else {
                pref.setSummaryOff("Failed.");
            }
        }
    }

    /**
     * A null ID or name leaves the stored folder unchanged. Both keys go into one commit, so name
     * and ID never drift apart.
     */
    private void saveBoxFolder(String id, String name) {
        if (id != null && name != null) {
            // ID "0" is stored with the label "[Box root]" in place of the name the chooser sent.
            if (id.equals("0")) {
                name = "[Box root]";
            }
            SharedPreferences.Editor spe = prefStore.edit();
            spe.putString(getString(R.string.P_boxFolderName), name);
            spe.putString(getString(R.string.P_boxFolderID), id);
            spe.commit();
        }
    }

    /**
     * The path is stored as both name and URL, so the label is the path itself. For example,
     * "/photos" is stored under both keys.
     */
    private void saveDropboxFolder(String url) {
        if (url != null) {
            String name = url;
            // An empty path means the root. With dropboxRoot at "Sandbox", the name becomes
            // "[Sandbox root]" while the URL stays empty.
            if (name.length() == 0) {
                name = "[" + dropboxRoot + " root]";
            }
            SharedPreferences.Editor spe = prefStore.edit();
            spe.putString(getString(R.string.P_dropboxFolderName), name);
            spe.putString(getString(R.string.P_dropboxFolderURL), url);
            spe.commit();
        }
    }

    /**
     * commit() writes synchronously before returning. These store methods do not redraw any
     * checkbox, so callers refresh afterwards.
     */
    private void storeIfileitKey(String key) {
        SharedPreferences.Editor spe = prefStore.edit();
        spe.putString(getString(R.string.P_ifileit_apikey), key);
        spe.commit();
    }

    /**
     * Name and ID are written together in one commit. updateImgurAlbumStatus treats the album as
     * chosen once the ID is non-empty.
     */
    private void storeImgurAlbum(String name, String id) {
        SharedPreferences.Editor spe = prefStore.edit();
        spe.putString(getString(R.string.P_imgurAlbumName), name);
        spe.putString(getString(R.string.P_imgurAlbumID), id);
        spe.commit();
    }

    /**
     * The URL is what enables the Gallery3 checkbox, and the name is only shown in its summary.
     */
    private void storeGallery3Album(String name, String url) {
        SharedPreferences.Editor spe = prefStore.edit();
        spe.putString(getString(R.string.P_gallery3AlbumName), name);
        spe.putString(getString(R.string.P_gallery3AlbumURL), url);
        spe.commit();
    }


    /**
     * encapsulation start
     */
    public static void updateTwitterStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateTwitterStatus(errorText);
    }


    /**
     * Each static helper just forwards to the given instance, so helpers in other packages can
     * reach private members. Passing a null activity throws NullPointerException.
     */
    public static void updateGooglStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateGooglStatus(errorText);
    }


    public static void updateDropboxStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateDropboxStatus(errorText);
    }

    public static void updatePicplzStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updatePicplzStatus(errorText);
    }

    public static void updateImgurStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateImgurStatus(errorText);
    }

    /**
     * The OAuth consumer and provider are not created in this class. They are whatever a helper
     * last set, and they are null until then.
     */
    public static void setOAuthConsumer(Prefs prefs_activity,
            OAuthConsumerKeys consumer) {
        prefs_activity.oauthConsumer = consumer;
    }

    public static void setOAuthProvider(Prefs prefs_activity, OAuthEndpoints provider) {
        prefs_activity.oauthProvider = provider;
    }

    /**
     * Stores the token in memory only. updateTwitterStatus reads the store, not this field, so
     * setting it does not change the checkbox.
     */
    public static void setTwitterToken(Prefs prefs_activity, String token) {
        prefs_activity.twitterToken = token;
    }

    /**
     * Returns the value loaded in onCreate, or the last one set through setImgurToken.
     */
    public static String getImgurToken(Prefs prefs_activity) {
        return prefs_activity.imgurToken;
    }

    public static String getImgurSecret(Prefs prefs_activity) {
        return prefs_activity.imgurSecret;
    }

    public static void setImgurToken(Prefs prefs_activity, String token) {
        prefs_activity.imgurToken = token;
    }

    public static void setImgurSecret(Prefs prefs_activity, String secret) {
        prefs_activity.imgurSecret = secret;
    }

    public static void setPicplzToken(Prefs prefs_activity, String token) {
        prefs_activity.picplzToken = token;
    }

    public static void setDropboxToken(Prefs prefs_activity, String token) {
        prefs_activity.dropboxToken = token;
    }

    public static void setDropboxSecret(Prefs prefs_activity, String secret) {
        prefs_activity.dropboxSecret = secret;
    }

    /**
     * Overwrites the same field case 7 of onActivityResult assigns from the Box callback. It does
     * not touch boxToken or the store.
     */
    public static void setBoxAuthToken(Prefs prefs_activity, String token) {
        prefs_activity.boxAuthToken = token;
    }

    public static void setDropboxUid(Prefs prefs_activity, String dropboxUid) {
        prefs_activity.dropboxUid = dropboxUid;
    }

    public static void setTwitterUsername(Prefs prefs_activity,
            String username) {
        prefs_activity.twitterUsername = username;
    }

    public static void setFolderId(Prefs prefs_activity, String folderId) {
        prefs_activity.folderId = folderId;
    }

    public static void setDropboxFolderId(Prefs prefs_activity,
            String dropboxFolderId) {
        prefs_activity.dropboxFolderId = dropboxFolderId;
    }

    public static void setDropboxFolderCache(Prefs prefs_activity,
            String dropboxFolderCache) {
        prefs_activity.dropboxFolderCache = dropboxFolderCache;
    }

    public static void setGallery3Url(Prefs prefs_activity, String gallery3Url) {
        prefs_activity.gallery3Url = gallery3Url;
    }

    public static void setGallery3Album(Prefs prefs_activity,
            String gallery3Album) {
        prefs_activity.gallery3Album = gallery3Album;
    }

    public static void setGallery3ApiKey(Prefs prefs_activity,
            String gallery3ApiKey) {
        prefs_activity.gallery3ApiKey = gallery3ApiKey;
    }

    public static void setGallery3HttpUser(Prefs prefs_activity,
            String gallery3HttpUser) {
        prefs_activity.gallery3HttpUser = gallery3HttpUser;
    }

    public static void setGallery3HttpPassword(Prefs prefs_activity,
            String gallery3HttpPassword) {
        prefs_activity.gallery3HttpPassword = gallery3HttpPassword;
    }

    /**
     * Albums and their names are kept side by side only by callers, because the two setters are
     * independent.
     */
    public static JSONArray getAlbums(Prefs prefs_activity) {
        return prefs_activity.albums;
    }

    public static void setAlbums(Prefs prefs_activity,
            JSONArray albums) {
        prefs_activity.albums = albums;
    }

    public static String[] getAlbumNames(Prefs prefs_activity) {
        return prefs_activity.albumNames;
    }

    public static void setAlbumNames(Prefs prefs_activity,
            String[] albumNames) {
        prefs_activity.albumNames = albumNames;
    }

    /**
     * These getters return the same checkbox instances the update methods change, and null before
     * onCreate has run.
     */
    public static CheckBoxPreference getTwitterStatusPref(
            Prefs prefs_activity) {
        return prefs_activity.twitterStatusPref;
    }

    public static CheckBoxPreference getGooglStatusPref(Prefs prefs_activity) {
        return prefs_activity.googlStatusPref;
    }

    public static CheckBoxPreference getImgurStatusPref(Prefs prefs_activity) {
        return prefs_activity.imgurStatusPref;
    }

    public static CheckBoxPreference getImgurAlbumStatusPref(
            Prefs prefs_activity) {
        return prefs_activity.imgurAlbumStatusPref;
    }

    public static CheckBoxPreference getPicplzStatusPref(Prefs prefs_activity) {
        return prefs_activity.picplzStatusPref;
    }

    public static CheckBoxPreference getDropboxStatusPref(Prefs prefs_activity) {
        return prefs_activity.dropboxStatusPref;
    }

    public static CheckBoxPreference getBoxStatusPref(Prefs prefs_activity) {
        return prefs_activity.boxStatusPref;
    }

    public static CheckBoxPreference getGallery3AlbumStatusPref(
            Prefs prefs_activity) {
        return prefs_activity.gallery3AlbumStatusPref;
    }

    public static EditTextPreference getJpegQualityPref(Prefs prefs_activity) {
        return prefs_activity.jpegQualityPref;
    }

    /**
     * boxAuthToken is the last value seen in a callback and can be null. boxToken is set only from
     * a non-empty callback token or from the store in onCreate.
     */
    public static String getBoxAuthToken(Prefs prefs_activity) {
        return prefs_activity.boxAuthToken;
    }

    public static String getBoxToken(Prefs prefs_activity) {
        return prefs_activity.boxToken;
    }

    public static String getDropboxToken(Prefs prefs_activity) {
        return prefs_activity.dropboxToken;
    }

    public static String getDropboxSecret(Prefs prefs_activity) {
        return prefs_activity.dropboxSecret;
    }

    public static String getDropboxUid(Prefs prefs_activity) {
        return prefs_activity.dropboxUid;
    }

    public static String getTwitterUsername(Prefs prefs_activity) {
        return prefs_activity.twitterUsername;
    }

    public static String getFolderId(Prefs prefs_activity) {
        return prefs_activity.folderId;
    }

    public static String getDropboxFolderId(Prefs prefs_activity) {
        return prefs_activity.dropboxFolderId;
    }

    public static String getDropboxFolderCache(Prefs prefs_activity) {
        return prefs_activity.dropboxFolderCache;
    }

    /**
     * Always "Sandbox", since no setter exists for this field.
     */
    public static String getDropboxRoot(Prefs prefs_activity) {
        return prefs_activity.dropboxRoot;
    }

    public static String getPicplzToken(Prefs prefs_activity) {
        return prefs_activity.picplzToken;
    }

    public static String getGallery3Url(Prefs prefs_activity) {
        return prefs_activity.gallery3Url;
    }

    public static String getGallery3Album(Prefs prefs_activity) {
        return prefs_activity.gallery3Album;
    }

    public static String getGallery3ApiKey(Prefs prefs_activity) {
        return prefs_activity.gallery3ApiKey;
    }

    /**
     * Returns the boolean read from the store in onCreate. It is false when the key is absent or
     * not a boolean.
     */
    public static boolean isGallery3AcceptAnyCert(Prefs prefs_activity) {
        return prefs_activity.gallery3AcceptAnyCert;
    }

    public static String getGallery3HttpUser(Prefs prefs_activity) {
        return prefs_activity.gallery3HttpUser;
    }

    public static String getGallery3HttpPassword(Prefs prefs_activity) {
        return prefs_activity.gallery3HttpPassword;
    }

    /**
     * Returns "" when no user agent was stored, so callers should expect an empty string rather
     * than null.
     */
    public static String getUserAgent(Prefs prefs_activity) {
        return prefs_activity.userAgent;
    }

    public static String getTwitterToken(Prefs prefs_activity) {
        return prefs_activity.twitterToken;
    }

    public static OAuthConsumerKeys getOAuthConsumer(Prefs prefs_activity) {
        return prefs_activity.oauthConsumer;
    }

    public static OAuthEndpoints getOAuthProvider(Prefs prefs_activity) {
        return prefs_activity.oauthProvider;
    }

    /**
     * Null before onCreate. Helpers that edit the store directly should refresh the matching
     * status afterwards.
     */
    public static SharedPreferences getPrefStore(Prefs prefs_activity) {
        return prefs_activity.prefStore;
    }

    /**
     * Writes the key only. refreshIfileit has to be called separately for the checkbox to change.
     */
    public static void saveIfileitKey(Prefs prefs_activity, String key) {
        prefs_activity.storeIfileitKey(key);
    }

    public static void saveImgurAlbum(Prefs prefs_activity, String name,
            String id) {
        prefs_activity.storeImgurAlbum(name, id);
    }

    public static void updateImgurAlbumStatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateImgurAlbumStatus(errorText);
    }

    /**
     * Redraws the album checkbox from the store, keeping the current off-summary.
     */
    public static void refreshImgurAlbumFrom(Prefs prefs_activity) {
        prefs_activity.refreshImgurAlbum();
    }

    public static void saveGallery3Album(Prefs prefs_activity, String name,
            String url) {
        prefs_activity.storeGallery3Album(name, url);
    }

    public static void updateGallery3StatusFrom(Prefs prefs_activity,
            String errorText) {
        prefs_activity.updateGallery3Status(errorText);
    }

    public static void refreshGallery3From(Prefs prefs_activity) {
        prefs_activity.refreshGallery3();
    }

    /**
     * Unchecks the given checkbox and shows the message from setFailureMessage, or "Failed." when
     * that message is empty.
     */
    public static void uncheck(Prefs prefs_activity, CheckBoxPreference pref) {
        prefs_activity.uncheckPref(pref);
    }

    /**
     * Same fallback as readStringPref: a missing or unreadable key gives "".
     */
    public static String readString(Prefs prefs_activity, int resId) {
        return prefs_activity.readStringPref(resId);
    }

    /**
     * Returns the EditText inside the JPEG-quality preference, captured in onCreate, with the
     * listeners from there attached.
     */
    public static EditText getJpegQualityEdit(Prefs prefs_activity) {
        return prefs_activity.jpegQualityEdit;
    }

    public static EditTextPreference getCloudAppMailPref(Prefs prefs_activity) {
        return prefs_activity.cloudAppMailPref;
    }

    public static EditTextPreference getCloudAppPasswordPref(
            Prefs prefs_activity) {
        return prefs_activity.cloudAppPasswordPref;
    }

    public static EditTextPreference getCloudAppMail2Pref(Prefs prefs_activity) {
        return prefs_activity.cloudAppMail2Pref;
    }

    public static EditTextPreference getCloudAppPassword2Pref(
            Prefs prefs_activity) {
        return prefs_activity.cloudAppPassword2Pref;
    }

    public static CheckBoxPreference getIfileitStatusPref(Prefs prefs_activity) {
        return prefs_activity.ifileitStatusPref;
    }

    /**
     * An overload of the private refreshIfileit, told apart by its parameter, so helpers can
     * redraw the ifileit checkbox.
     */
    public static void refreshIfileit(Prefs prefs_activity) {
        prefs_activity.refreshIfileit();
    }

    /**
     * The message persists until replaced. Set it before calling uncheck, or an old message may be
     * shown.
     */
    public static void setFailureMessage(Prefs prefs_activity, String message) {
        prefs_activity.failureMessage = message;
    }

    /**
     * Deletes the WebView databases and clears the cache and files directories, as done in
     * clearAppCaches.
     */
    public static void clearCaches(Prefs prefs_activity) {
        prefs_activity.clearAppCaches();
    }

    /**
     * Unlike updateStatusPref, this never looks at the store. It forces the unchecked state even
     * if credentials are saved, and leaves the on-summary alone.
     */
    private void uncheckPref(CheckBoxPreference pref) {
        pref.setChecked(false);
        if (failureMessage.length() > 0) {
            pref.setSummaryOff(failureMessage);
        } else {
            pref.setSummaryOff("Failed.");
        }
    }

    /**
     * One try block covers every step, so a failure part way through leaves the remaining steps
     * undone and only logs the exception.
     */
    private void clearAppCaches() {
        try {
            Context context = getApplicationContext();
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            File cacheDirectory = getCacheDir();
            // Each directory is passed to WebUtils.clearOldFiles with 0 and the log tag, first the
            // cache directory and then the files directory.
            WebUtils.clearOldFiles(cacheDirectory, 0, "URLy_Prefs");
            cacheDirectory = getFilesDir();
            WebUtils.clearOldFiles(cacheDirectory, 0, "URLy_Prefs");
        } catch (Exception e) {
            Log.e("URLy_Prefs", e.toString());
        }
    }

    /**
     * encapsulation end
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The numbered setup steps below depend on their order. Preference lookups need both XML
        // resources inflated, reads need prefStore, and the status refreshes need the checkbox
        // fields.
        super.onCreate(savedInstanceState);

        // For the twicca plugin action and the app's own API settings action, the API preferences
        // are added first so that they appear at the top of the screen.
        String action = getIntent().getAction();
        // For the plugin-settings and API_SETTINGS actions, api_prefs is inflated first so those
        // items appear at the top. Any other action, null included, keeps the normal order.
        if (action != null
                && (action.equals("jp.r246.twicca.ACTION_PLUGIN_SETTINGS")
                || action.equals("com.talnorel.apps.urly.API_SETTINGS"))) {
            addPreferencesFromResource(R.xml.api_prefs);
            addPreferencesFromResource(R.xml.prefs);
        } else {
            addPreferencesFromResource(R.xml.prefs);
            addPreferencesFromResource(R.xml.api_prefs);
        }
        // Every readStringPref and readBoolean below depends on this assignment. If it were moved
        // later, those reads would silently return defaults.
        prefStore = getPreferenceManager().getSharedPreferences();
        Resources res = getResources();
        String servicesPrefString = getString(R.string.P_servicesStore);
        String uploadServicesPrefString = getString(R.string.P_uploadServicesStore);

        // "firstStart" defaults to true, so a missing flag also triggers setup. Either service
        // list being absent triggers it as well, so the lists read further down exist.
        boolean initPrefs = prefStore.getBoolean("firstStart", true)
        || !prefStore.contains(servicesPrefString)
        || !prefStore.contains(uploadServicesPrefString);
        if (initPrefs) {
            WebUtils.initServicePreferences(this, prefStore);
        }

        // ServicesSelection and ServicesList each serve both lists. The "servicePrefEntry" extra
        // tells them which stored key to edit.
        Preference selServices = findPreference("services_selection");
        selServices.setIntent(new Intent(this, ServicesSelection.class)
        .putExtra("servicePrefEntry", servicesPrefString));
        Preference reorderServices = findPreference("services_reorder");
        reorderServices.setIntent(new Intent(this, ServicesList.class)
        .putExtra("servicePrefEntry", servicesPrefString));
        Preference selUploadServices = findPreference("uploadServices_selection");
        selUploadServices.setIntent(new Intent(this, ServicesSelection.class)
        .putExtra("servicePrefEntry", uploadServicesPrefString));
        Preference reorderUploadServices = findPreference("uploadServices_reorder");
        reorderUploadServices.setIntent(new Intent(this, ServicesList.class)
        .putExtra("servicePrefEntry", uploadServicesPrefString));

        // The stored user agent is trimmed once here. getUserAgent returns this cached copy.
        userAgent = prefStore.getString("userAgent", "").trim();

        exportPref = findPreference(getString(R.string.P_export));

        // Both cloudApp account pairs are looked up by key and cast to EditTextPreference, so
        // those XML entries must be edit-text preferences.
        cloudAppMailPref = (EditTextPreference) findPreference(getString(R.string.P_cloudApp_mail));
        cloudAppPasswordPref = (EditTextPreference) findPreference(getString(R.string.P_cloudApp_password));
        cloudAppMail2Pref = (EditTextPreference) findPreference(getString(R.string.P_cloudApp_mail2));
        cloudAppPassword2Pref = (EditTextPreference) findPreference(getString(R.string.P_cloudApp_password2));

        // One name listener and one password listener each serve both accounts, so they act on
        // whichever preference they are handed.
        PrefsNameChangeListener cloudNameListener = new PrefsNameChangeListener(
                this);
        PrefsPasswordChangeListener cloudPassListener = new PrefsPasswordChangeListener(
                this);
        cloudAppMailPref.setOnPreferenceChangeListener(cloudNameListener);
        cloudAppMail2Pref.setOnPreferenceChangeListener(cloudNameListener);
        cloudAppPasswordPref.setOnPreferenceChangeListener(cloudPassListener);
        cloudAppPassword2Pref.setOnPreferenceChangeListener(cloudPassListener);

        // The ifileit checkbox gets a click listener here. Its status is drawn later with the
        // others.
        ifileitStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_ifileitStatus));
        ifileitStatusPref.setOnPreferenceClickListener(new PrefsApiKeyRequestClick(this));

        resizeBeforeAutoUploadPref = (ListPreference) findPreference("resizeBeforeAutoUpload");
        defaultResizePref = (ListPreference) findPreference("defaultResizeOption");
        sharePageTitlePref = (ListPreference) findPreference("sharePageTitleSelection");
        insertPageTitlePref = (ListPreference) findPreference("insertPageTitleSelection");
        defaultTabPref = (ListPreference) findPreference("defaultTab");

        // Entry labels and values come from one integer array. Index 0 is written before the loop,
        // so the array must not be empty.
        int[] resizeOptions = res.getIntArray(R.array.resizeOptions);
        CharSequence[] resizeSelectOptions = new CharSequence[resizeOptions.length];
        CharSequence[] resizeValues = new CharSequence[resizeOptions.length];
        resizeSelectOptions[0] = res.getString(R.string.fileUpload_resizeNone);
        // Every value is the integer as a string, but the first label is replaced by the "no
        // resize" text. For example, an array {0, 800} gives labels [none text, "800"] and values
        // ["0", "800"].
        for (int i = 0; i < resizeSelectOptions.length; i++) {
            String resizeValueString = Integer.toString(resizeOptions[i]);
            if (i > 0) {
                resizeSelectOptions[i] = resizeValueString;
            }
            resizeValues[i] = resizeValueString;
        }
        resizeBeforeAutoUploadPref.setEntries(resizeSelectOptions);
        resizeBeforeAutoUploadPref.setEntryValues(resizeValues);
        defaultResizePref.setEntries(resizeSelectOptions);
        defaultResizePref.setEntryValues(resizeValues);

        // Both page-title lists share the same three labels and the threeValues array. The labels
        // and the array must stay the same length.
        CharSequence[] pageTitleOptions = new CharSequence[3];
        pageTitleOptions[0] = res.getString(R.string.pagetitleOption1);
        pageTitleOptions[1] = res.getString(R.string.pagetitleOption2);
        pageTitleOptions[2] = res.getString(R.string.pagetitleOption3);
        sharePageTitlePref.setEntries(pageTitleOptions);
        // The default "2" must be one of the threeValues entries to match an item.
        sharePageTitlePref.setEntryValues(R.array.threeValues);
        sharePageTitlePref.setDefaultValue("2");
        insertPageTitlePref.setEntries(pageTitleOptions);
        insertPageTitlePref.setEntryValues(R.array.threeValues);
        insertPageTitlePref.setDefaultValue("2");

        CharSequence[] tabOptions = new CharSequence[3];
        tabOptions[0] = res.getString(R.string.tabShortenerName);
        tabOptions[1] = res.getString(R.string.tabUploadName);
        tabOptions[2] = res.getString(R.string.tabPostName);
        defaultTabPref.setEntries(tabOptions);
        defaultTabPref.setEntryValues(R.array.threeValues);
        defaultTabPref.setDefaultValue("0");

        // Both lists are built from the stored service lists, so they reflect the services chosen
        // in the selection screens. Labels and values are the same strings.
        altShortenerPref = (ListPreference) findPreference(getString(R.string.P_altAPIShortenerSelection));
        altUploadPref = (ListPreference)  findPreference(getString(R.string.P_altAPIUploadSelection));
        String[] shortenerServices = WebUtils.splitHashList(
                readStringPref(R.string.P_servicesStore), true);
        altShortenerPref.setEntries(shortenerServices);
        altShortenerPref.setEntryValues(shortenerServices);
        String[] uploadServices = WebUtils.splitHashList(
                readStringPref(R.string.P_uploadServicesStore), true);
        altUploadPref.setEntries(uploadServices);
        altUploadPref.setEntryValues(uploadServices);


        twitterStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_twitterStatus));
        googlStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_googlStatus));
        imgurStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_imgurStatus));
        imgurAlbumStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_imgurAlbumStatus));
        picplzStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_picplzStatus));
        dropboxStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_dropboxStatus));
        dropboxFolderStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_dropboxFolderStatus));
        boxStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_boxStatus));
        boxFolderStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_boxFolderStatus));
        gallery3AlbumStatusPref = (CheckBoxPreference) findPreference(getString(R.string.P_gallery3AlbumStatus));

        jpegQualityPref = (EditTextPreference) findPreference(getString(R.string.P_jpegQuality));

        // Text settings are trimmed once when cached here. The OAuth tokens below are cached
        // untrimmed.
        twitterUsername = readStringPref(R.string.P_twitterUsername)
        .trim();
        gallery3ApiKey = readStringPref(R.string.P_gallery3_apikey)
        .trim();
        gallery3Url = WebUtils.ensureHttpPrefix(readStringPref(R.string.P_gallery3URL).trim());
        gallery3AcceptAnyCert = readBoolean(R.string.P_gallery3AcceptAnyCert);
        gallery3HttpUser = readStringPref(R.string.P_gallery3HttpUser)
        .trim();
        gallery3HttpPassword = readStringPref(R.string.P_gallery3HttpPW)
        .trim();
        // These are the copies the static getters return. Later store changes made by helpers do
        // not update them until the screen is created again.
        dropboxToken = readStringPref(R.string.P_dropboxOAuthToken);
        dropboxSecret = readStringPref(R.string.P_dropboxOAuthSecret);
        boxToken = readStringPref(R.string.P_boxAuthToken);
        imgurToken = readStringPref(R.string.P_imgurOAuthToken);
        imgurSecret = readStringPref(R.string.P_imgurOAuthSecret);
        picplzToken = readStringPref(R.string.P_picplzOAuthToken);

        // If the quality field is empty, it is prefilled with "90" before the listeners are
        // attached, so the prefill does not reach them.
        jpegQualityEdit = jpegQualityPref.getEditText();
        if (jpegQualityEdit.length() == 0) {
            jpegQualityEdit.setText("90");
        }
        jpegQualityPref
        .setOnPreferenceChangeListener(new DefaultValuePreferenceListener(
                this));
        jpegQualityEdit.addTextChangedListener(new MaxValueTextWatcher(this));

        exportPref.setOnPreferenceClickListener(new PrefsExportClick(this));

        // Each refresh dereferences a checkbox field, so these calls must come after the
        // findPreference assignments above. Each draws from the store with null error text.
        refreshTwitter();
        refreshGoogl();
        refreshImgur();
        refreshPicplz();
        refreshDropbox();
        refreshDropboxFolder();
        refreshBox();
        refreshBoxFolder();
        refreshGallery3();
        refreshImgurAlbum();
        refreshIfileit();

        // The click listeners are attached last. Each one receives this activity and works with it
        // through the static accessors.
        twitterStatusPref
        .setOnPreferenceClickListener(new PrefsTwitterLoginClick(
                this));
        imgurStatusPref
        .setOnPreferenceClickListener(new PrefsImgurLoginClick(
                this));
        imgurAlbumStatusPref
        .setOnPreferenceClickListener(new PrefsImgurAlbumClick(
                this));
        picplzStatusPref
        .setOnPreferenceClickListener(new PrefsPicplzLoginClick(this));
        boxStatusPref
        .setOnPreferenceClickListener(new PrefsBoxLoginClick(
                this));
        boxFolderStatusPref
        .setOnPreferenceClickListener(new PrefsBoxFolderClick(this));
        dropboxStatusPref
        .setOnPreferenceClickListener(new PrefsDropboxLoginClick(this));
        dropboxFolderStatusPref
        .setOnPreferenceClickListener(new PrefsDropboxFolderClick(
                this));
        googlStatusPref
        .setOnPreferenceClickListener(new PrefsGoogleLoginClick(this));
        gallery3AlbumStatusPref
        .setOnPreferenceClickListener(new PrefsGallery3AlbumClick(this));
    }
}
