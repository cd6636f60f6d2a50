/*
 * Lets the user browse a Box folder tree one level at a time and returns the chosen folder's id
 * and name to the calling activity. loadFolder shows a folder's children either from an in-memory
 * cache or by starting a FolderTreeLoader thread. Helper classes reach the private state through
 * the static accessors and end a load with callOnFoldersLoaded, which fills the list and caches
 * the result. Back climbs through parentIds, and finish turns the result code into the returned
 * intent.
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

import java.util.HashMap;
import java.util.Map;

import unnamed.BoxFolderSelectClickListener;
import unnamed.FolderItemClickListener;
import unnamed.BoxFolderListUpdater;
import unnamed.FolderTreeLoader;
import unnamed.HttpResult;
import unnamed.BoxFolderCancelClickListener;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BoxFolderList extends ListActivity 
{
	private HttpResult response;
	
	private ArrayAdapter adapter;
	// Created while the activity is constructed on the UI thread, so a Runnable posted to it, such
	// as loader, runs where views may be touched.
	public final Handler handler = new Handler();
	public final Runnable loader = new BoxFolderListUpdater(this);
	
	private String authToken = "";
	private String apiKey = "";
	private String requestUrl = "";
	private String userAgent = "";
	
	// Keys are folder ids and values are arrays of child ids. onFoldersLoaded fills it and
	// loadFolder reads it, so a folder's children are fetched once per activity instance.
	private Map childrenCache;			//Format: Map<ParentID, Children[]> 
	// Names are kept apart from the cache, so a cache hit in loadFolder depends on every cached
	// child id having an entry here.
	private Map folderNames;			//Format: Map<FolderID, Name> 
	private Map parentIds;				//Format: Map<FolderID, ParentID> 
	private String[] children = null;
	private String[] childNames = null;
	
	private ListView listView;
	private Button selectButton, cancelButton;
	private TextView emptyView;

	private boolean finishing = false;
	// 0 means select (RESULT_OK with the folder) and 1 means cancel; because the default is 0, a
	// plain finish() call returns the current folder.
	private int resultCode = 0;
	
	private String currentFolderId = "";
	
	// Static accessors let the listener, loader and updater classes read and set this activity's
	// private state.
	public static void callOnFoldersLoaded(BoxFolderList instance) { instance.onFoldersLoaded(); }
	public static void finishWithResultCode(BoxFolderList instance, int resultCode) { instance.finishWithResult(resultCode); }
	public static void setRequestUrl(BoxFolderList instance, String requestUrl) { instance.requestUrl = requestUrl; }
	public static void setResponse(BoxFolderList instance, HttpResult response) { instance.response = response; }
	public static void setLoadFinished(BoxFolderList instance, boolean loadFinished) { instance.loadFinished = loadFinished;}
	public static void setChildren(BoxFolderList instance, String[] children) { instance.children = children; }
	public static void setChildNames(BoxFolderList instance, String[] childNames) { instance.childNames = childNames; }
	public static String[] getChildren(BoxFolderList instance) { return instance.children; }
	public static String getApiKey(BoxFolderList instance) { return instance.apiKey; }
	public static String getAuthToken(BoxFolderList instance) { return instance.authToken; }
	public static String getCurrentFolderId(BoxFolderList instance) { return instance.currentFolderId; }
	public static String getRequestUrl(BoxFolderList instance) { return instance.requestUrl; }
	public static String getUserAgent(BoxFolderList instance) { return instance.userAgent; }
	public static HttpResult getResponse(BoxFolderList instance) { return instance.response; }
	public static boolean isFinishing(BoxFolderList instance) { return instance.finishing; }
	public static String[] getChildNames(BoxFolderList instance) { return instance.childNames; }
	public static Map getFolderNames(BoxFolderList instance) { return instance.folderNames; }
	public static Map getParentIds(BoxFolderList instance) { return instance.parentIds; }
	
	// Stays false until a helper sets it through setLoadFinished; until then onKeyDown swallows
	// Back.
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
	 * Set folder(page) title to the current folder name if possible, otherwise set the root title.
	 */
	private void updateTitle() 
	{
		// An empty id, the root id "0", or an id with no known name all show the root title.
		if (this.currentFolderId.length() == 0 || this.currentFolderId.equals("0") || !folderNames.containsKey(this.currentFolderId)) 
		{
			this.setTitle("[Box root]");
		}
		else
			this.setTitle((CharSequence)folderNames.get(this.currentFolderId));
	}
	
	private void addChildrenToAdapter()
	{
		// An exception thrown while adding is printed and dropped, which can leave the list partly
		// filled.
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
		// A null children array counts as zero children and shows the no-subfolders text.
		int numChildren = (this.children != null) ? this.children.length : 0;
		if (numChildren == 0)
			this.emptyView.setText(this.emptyText);
		this.childrenCache.put(this.currentFolderId, this.children);
		
		this.addChildrenToAdapter();
		
		this.setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Start to load folders/subfolders, "0" is the folderId of the root folder. 
	 *  Attempt to retrieve the folder info from the memory caches first, if not found, starts a loader thread.
	 */
	public void loadFolder(boolean clearAdapter, String folderId) 
	{
		this.setProgressBarIndeterminateVisibility(true);
		// Navigation passes true so the old folder's rows and arrays are dropped before the new
		// ones are appended; the first load in onCreate passes false because nothing is listed
		// yet.
		if (clearAdapter) 
		{
			adapter.clear();
			this.children = null;
			this.childNames = null;
		}
		// Set before the title update and the lookup, since updateTitle, the cache key in
		// onFoldersLoaded and helpers via getCurrentFolderId all read it.
		this.currentFolderId = folderId;
		updateTitle();
		if (childrenCache.containsKey(this.currentFolderId)) 
		{
			this.children = (String[])childrenCache.get(this.currentFolderId);
			// The cache holds only ids, so the display names are rebuilt from folderNames in the
			// same order.
			this.childNames = new String[this.children.length];
			for (int i = 0; i < this.children.length; i++)
			{
				this.childNames[i] = (String)folderNames.get(this.children[i]);
			}
			onFoldersLoaded();
		}
		else 
		{
			// The empty view shows the loading text while the loader thread runs, and the spinner
			// stays on until callOnFoldersLoaded.
			emptyView.setText(loadingText);
			new FolderTreeLoader(this).start();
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
		Bundle bundle;
		Intent intent;
		// Result codes other than 0 and 1 set no result here before the activity closes.
		switch (this.resultCode) {
			case 0: // OK
				bundle = new Bundle();
				bundle.putString("selectedFolderID", this.currentFolderId);
				bundle.putString("selectedFolderName", (String)this.folderNames.get(this.currentFolderId));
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
	 * Sets up the views, reads the Box credentials passed by the calling activity,
	 * and starts loading the root folder ("0").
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
		
		this.childrenCache = new HashMap();
		this.folderNames = new HashMap();
		this.folderNames.put("0", "");
		this.parentIds = new HashMap();
		this.folderNames.put("0", "0");
		
		Intent intent = getIntent();
		this.authToken = intent.getStringExtra("boxAuthToken");
		this.apiKey = intent.getStringExtra("boxApikey");
		this.userAgent = intent.getStringExtra("userAgent");
		
		this.setTitle("[Box root]");
		
		this.loadFolder(false, "0");
		
		this.selectButton.setOnClickListener(new BoxFolderSelectClickListener(this));
		this.cancelButton.setOnClickListener(new BoxFolderCancelClickListener(this));
		this.listView.setOnItemClickListener(new FolderItemClickListener(this));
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
			if (!loadFinished) {
				// Key is consumed without leaving the list
			}
			else {
				// At the root (null, empty or "0") Back cancels with code 1; in a deeper folder it
				// loads the parent id from parentIds into a cleared list.
				if (this.currentFolderId == null || this.currentFolderId.equals("0") || this.currentFolderId.length() == 0)
					this.finishWithResult(1);
				else {
					this.loadFolder(true, (String)this.parentIds.get(this.currentFolderId));
				}
			}
			retn = true;
		}
		else
			retn = super.onKeyDown(keyCode, event);
		return retn;
	}
}
