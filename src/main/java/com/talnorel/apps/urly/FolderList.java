/*
 * Lets the user browse a Dropbox folder tree by path and returns the chosen path to the calling
 * activity. The root is the empty path. loadFolder shows a path's children either from an
 * in-memory cache or by starting a FolderListLoader thread. Helper classes reach the private state
 * through the static accessors and end a load with callOnFoldersLoaded. Children arrive as full
 * paths and are shown by their last segment; Back strips that segment to climb, and finish returns
 * the current path as "selectedFolder".
 */
package com.talnorel.apps.urly;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.FolderListItemClick;
import unnamed.FolderListLoader;
import unnamed.FolderListCancelClick;
import unnamed.FolderListSelectClick;
import unnamed.FolderListUpdater;
import unnamed.HttpResult;
import unnamed.OAuthConsumerKeys;

public class FolderList extends ListActivity 
{
	/**
	 * Built in onCreate from the app keys and the token pair in the intent; helpers get it through
	 * getDropboxSession.
	 */
	private OAuthConsumerKeys dropboxSession;
	private String requestUrl = "";
	private String currentPath = "";
	private HttpResult response;
	
	private ArrayAdapter adapter;
	public final Handler handler = new Handler();
	public final Runnable loader = new FolderListUpdater(this);
	/**
	 * Emptied when a navigation clears the adapter and again in finish; helpers reach it through
	 * getListItems.
	 */
	private final ArrayList<Object> listItems = new ArrayList<Object>(16);
	private String[] children = null;
	private String[] childNames = null;
	private String oauthToken = "";
	private String oauthSecret = "";
	private String accessLevel = "Sandbox";
	private String userAgent = "";
	
	/**
	 * Keys are folder paths ("" for the root) and values are the child path arrays, so each path
	 * is fetched once per activity instance.
	 */
	private Map childrenCache;			//Format: Map<ParentPath, Children[]> 
	
	private ListView listView;
	private Button selectButton, cancelButton;
	private TextView emptyView;

	private boolean finishing = false;
	private int resultCode = 0;
	
	public static void callOnFoldersLoaded(FolderList instance) { instance.onFoldersLoaded(); }
	public static void finishWithResultCode(FolderList instance, int resultCode) { instance.finishWithResult(resultCode); }
	public static void setResponse(FolderList instance, HttpResult response) { instance.response = response; }
	public static void setLoadFinished(FolderList instance, boolean loadFinished) { instance.loadFinished = loadFinished;}
	public static void setRequestUrl(FolderList instance, String requestUrl) { instance.requestUrl = requestUrl; }
	public static void setChildren(FolderList instance, String[] children) { instance.children = children; }
	public static String[] getChildren(FolderList instance) { return instance.children; }
	public static String getAccessLevel(FolderList instance) { return instance.accessLevel; }
	public static String getUserAgent(FolderList instance) { return instance.userAgent; }
	public static String getCurrentPath(FolderList instance) { return instance.currentPath; }
	public static String getRequestUrl(FolderList instance) { return instance.requestUrl; }
	public static OAuthConsumerKeys getDropboxSession(FolderList instance) { return instance.dropboxSession; }
	public static HttpResult getResponse(FolderList instance) { return instance.response; }
	public static ArrayList getListItems(FolderList instance) { return instance.listItems; }
	public static boolean isFinishing(FolderList instance) { return instance.finishing; }
	
	private boolean loadFinished = false;
	
	/**
	 * Finish the current activity with specified result code.
	 */
	private void finishWithResult(int resultCode) 
	{
		this.finishing = true;
		this.resultCode = resultCode;
		this.finish();
	}
	
	/**
	 * Set folder(page) title to the current path, or the root title for the root folder.
	 */
	private void updateTitle() 
	{
			// The root path "" gets a title built from accessLevel, for example "Sandbox" gives
			// "[Sandbox root]"; any other path is shown as it is.
			if (currentPath.length() == 0) {
				this.setTitle("[" + accessLevel + " root]");
			}
			else
				this.setTitle(currentPath);
	}
	
	/**
	 * Returns the part after the last "/": "/Photos/Trips" gives "Trips", and "/Photos/" gives
	 * "Photos" because split drops trailing empty strings. "/" splits into no segments and is
	 * returned unchanged.
	 */
	private String lastSegment(String filesystemPath) 
	{
		if (filesystemPath != "") {
			String[] segments = filesystemPath.split("/");
			if (segments != null && segments.length > 0)
			{
				filesystemPath = segments[segments.length - 1];
			}
		}
		return filesystemPath;
	}
	
	private void addChildrenToAdapter()
	{
		try {
			if (this.childNames != null && this.childNames.length > 0)
			{
				for (int i = 0; i < this.childNames.length; i++) {
					adapter.add(this.childNames[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cache and show the loaded children, remove loading status.
	 **/
	private void onFoldersLoaded()
	{
		int numChildren = (this.children != null) ? this.children.length : 0;
		// Display names are rebuilt from the paths on every call, both on a cache hit and after
		// the loader finishes.
		this.childNames = new String[numChildren];
		
		if (numChildren == 0) {
			this.emptyView.setText(this.emptyText);
		} else {
			for (int i = 0; i < numChildren; i++)
			{
				this.childNames[i] = lastSegment(this.children[i]);
			}
		}
		// Caching under currentPath means that revisiting this path skips the loader.
		this.childrenCache.put(this.currentPath, this.children);
		
		addChildrenToAdapter();
		
		this.setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Start to load folders/subfolders, set blank ("") as the current folder for the root folder. 
	 *  Attempt to retrieve the folder info from the memory caches first, if not found, starts a loader thread.
	 */
	public void loadFolder(boolean clearAdapter, String currentPath) 
	{
		this.setProgressBarIndeterminateVisibility(true);
		
		// Navigation passes true so the old folder's rows are removed before the new ones are
		// appended; the first load passes false.
		if (clearAdapter) 
		{
			listItems.clear();
			adapter.clear();
			this.children = null;
			this.childNames = null;
		}
		
		// Set before updateTitle and the cache lookup, since both key on it.
		this.currentPath = currentPath;
		updateTitle();
		
		if (childrenCache.containsKey(this.currentPath)) 
		{
			this.children = (String[])childrenCache.get(this.currentPath);
			onFoldersLoaded();
		}
		else {
			// Until callOnFoldersLoaded runs, the empty view shows the loading text and the
			// spinner stays on.
			emptyView.setText(loadingText);
			new FolderListLoader(this).start();
		}
	}
	
	private String loadingText = "";
	private String emptyText = "";
	
	/**
	 * Finish current activity, set return status and data.
	 */
	@Override
	public void finish() 
	{
		// listItems is emptied when the activity ends, whatever the result.
		listItems.clear();
		
		Bundle bundle;
		Intent intent;
		switch (this.resultCode) {
			case 0: // OK
				bundle = new Bundle();
				// Choosing the root returns "" as the selected folder.
				bundle.putString("selectedFolder", this.currentPath);
				intent = new Intent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				break;
			case 1: // Cancel
				setResult(Activity.RESULT_CANCELED);
				break;
		}
		
		super.finish();
	}
	
	/**
	 * Sets up the views, reads the Dropbox credentials passed by the calling activity,
	 * and starts loading the root folder ("").
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.folders_listview);
		this.listView = this.getListView();
		this.emptyView = (TextView) findViewById(R.id.folderListview_listview).findViewById(android.R.id.empty);
		this.selectButton = (Button)findViewById(R.id.foldersListview_buttonSelect);
		this.cancelButton = (Button)findViewById(R.id.foldersListview_buttonCancel);
		this.adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
		this.setListAdapter(this.adapter);
		
		this.loadingText = this.getString(R.string.loadingSubfolders);
		this.emptyText = this.getString(R.string.noSubfolders);
		
		this.listItems.clear();
		this.childrenCache = new HashMap();
		
		Intent intent = getIntent();
		
		this.oauthToken = intent.getStringExtra("dropboxOAuthToken");
		this.oauthSecret = intent.getStringExtra("dropboxOAuthSecret");
		this.accessLevel = intent.getStringExtra("accessLevel");
		this.accessLevel = "Dropbox";
		if (this.accessLevel == null || this.accessLevel.length() == 0)
			this.accessLevel = "Sandbox";
		this.userAgent = intent.getStringExtra("userAgent");

		this.dropboxSession = new OAuthConsumerKeys("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		// Pairs the access token and secret from the intent with the app keys in one object that
		// helpers read.
		this.dropboxSession.setAccessTokenPair(this.oauthToken, this.oauthSecret);
		
		// Sets the root title before the first load; loadFolder sets it again for "".
		this.setTitle("[" + this.accessLevel + " root]");
		
		this.loadFolder(false, "");
		
		this.selectButton.setOnClickListener(new FolderListSelectClick(this));
		this.cancelButton.setOnClickListener(new FolderListCancelClick(this));
		this.listView.setOnItemClickListener(new FolderListItemClick(this));
	}
	
	/**
	 * Back goes up to the parent folder once a load has finished, or cancels at the root.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean retn = true;
		
		// Only the first Back event is handled here; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			// loadFinished starts false and changes only through setLoadFinished, so Back is
			// ignored until a helper marks a load done.
			if (!loadFinished) {
				// Key is consumed without leaving the list
			}
			else {
				if (this.currentPath == null || this.currentPath.length() == 0)
					this.finishWithResult(1);
				else {
					// Drops the last segment to get the parent path. "/Photos/Trips" minus "Trips"
					// is "/Photos/", and the trailing "/" is cut to give "/Photos". For "/Photos"
					// this leaves "/", which maps to the root "".
					String currentPath = this.currentPath.substring(0, this.currentPath.length() - lastSegment(this.currentPath).length());
					if (currentPath.equals("/"))
						currentPath = "";
					else if (currentPath.endsWith("/"))
						currentPath = currentPath.substring(0, currentPath.length() - 1);
					this.loadFolder(true, currentPath);
				}
			}
			retn = true;
		}
		else
			retn = super.onKeyDown(keyCode, event);
		return retn;
	}
}
