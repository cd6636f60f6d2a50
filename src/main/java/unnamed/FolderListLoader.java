/*
 * Loads the folders under FolderList's current path on a background thread. It asks Dropbox for
 * the path's metadata with listing on, adds the path of each directory entry to the shared list
 * items, and copies them into the children array. It then marks loading as finished and posts the
 * loader runnable to the activity's handler, unless the activity is finishing.
 */
package unnamed;

import com.talnorel.apps.urly.FolderList;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderListLoader extends Thread {
	
	final FolderList folderList;
	
	public FolderListLoader(final FolderList thefolderList) {
		folderList = thefolderList;
	}
	
	@Override
	public void run() {
    	try {
    		// loadFinished is false while loading and is set true afterwards on every path, including
    		// failure.
    		FolderList.setLoadFinished(folderList, false);
    		// URLEncoder turns spaces into '+' and slashes into %2F, so both are changed back for
    		// a URL path; for example, "/My Photos" becomes "/My%20Photos".
    		FolderList.setRequestUrl(folderList, "https://api.dropbox.com/0/metadata/" + FolderList.getAccessLevel(folderList).toLowerCase() + URLEncoder.encode(FolderList.getCurrentPath(folderList), "UTF-8").replace("%2F", "/").replace("+", "%20") + "?list=true");
    		FolderList.setResponse(folderList, WebUtils.readResponseDelayed(WebUtils.httpGetWithRequestHook(FolderList.getRequestUrl(folderList), null, FolderList.getUserAgent(folderList), FolderList.getDropboxSession(folderList)), 0, "URLy_FolderList"));
    		JSONObject mainObject = new JSONObject(FolderList.getResponse(folderList).toString());
    		JSONArray itemArray = mainObject.getJSONArray("contents");
    		for (int i = 0, size = itemArray.length(); i < size; i++) {
    			JSONObject itemObject = itemArray.getJSONObject(i);
    			// Only entries whose is_dir is true are kept; files are dropped.
    			if (itemObject.getBoolean("is_dir")) {
    				FolderList.getListItems(folderList).add(itemObject.getString("path"));
    			}
    		}
    		if (!FolderList.isFinishing(folderList)) {
    			// Children are replaced only while the activity is still open.
    			FolderList.setChildren(folderList, (String[]) FolderList.getListItems(folderList).toArray(new String[FolderList.getListItems(folderList).size()]));
    		}
    	} catch (Exception e) {
    		
    	}
    	// Any exception above is ignored, so the children array keeps its old value but loading is
    	// still marked finished.
    	FolderList.setLoadFinished(folderList, true);
    	if (!FolderList.isFinishing(folderList)) {
    		folderList.handler.post(folderList.loader);
    	}
    }
}
