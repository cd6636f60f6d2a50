/*
 * Fetches one level of subfolders, with files left out, for the current folder on a background
 * thread and stores the result in BoxFolderList's shared state. The request URL is built from the
 * list's API key, auth token and current folder id, and the body is downloaded through WebUtils
 * and handed to BoxFolderParser. The parsed id-to-name map fills two parallel arrays and, for ids
 * not seen before, the name and parent-id caches. Whatever happens, loading is then marked
 * finished and, unless the activity is finishing, the list's loader runnable is posted to its
 * handler.
 */
package unnamed;

import com.talnorel.apps.urly.BoxFolderList;

import java.util.Iterator;
import java.util.Map;

/**
 * Background thread that loads one level of the Box folder tree for BoxFolderList.
 */
public class FolderTreeLoader extends Thread {
    private final BoxFolderList folderList;

    public FolderTreeLoader(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void run() {
        try {
            // Cleared first so other code can tell a load is running until the flag is set again
            // after the try block.
            BoxFolderList.setLoadFinished(folderList, false);
            BoxFolderList.setRequestUrl(folderList,
                    "https://www.box.net/api/1.0/rest?action=get_account_tree&api_key="
                            + BoxFolderList.getApiKey(folderList)
                            + "&auth_token="
                            + BoxFolderList.getAuthToken(folderList)
                            + "&folder_id=" + BoxFolderList.getCurrentFolderId(folderList)
                            + "&params[]=onelevel&params[]=nofiles&params[]=nozip");

            BoxFolderList.setResponse(folderList, WebUtils.readResponse(
                    WebUtils.httpGetWithUserAgent(BoxFolderList.getRequestUrl(folderList), null,
                            BoxFolderList.getUserAgent(folderList)), "URLy_BoxFolderList"));
            BoxFolderParser boxFolderParser = new BoxFolderParser();
            boxFolderParser.parse(BoxFolderList.getResponse(folderList).body, BoxFolderList.getCurrentFolderId(folderList));

            Map<String, String> folders = boxFolderParser.getFolders();
            int count = folders.size();

            // After a successful parse both arrays are replaced even when the activity is
            // finishing, so old children never outlive a load; on an earlier exception the
            // previous arrays stay.
            BoxFolderList.setChildren(folderList, new String[count]);
            BoxFolderList.setChildNames(folderList, new String[count]);

            if (!BoxFolderList.isFinishing(folderList)) {
                Iterator<String> iter = folders.keySet().iterator();
                int i = 0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    // The same index i is used in both arrays, so a list position maps to one
                    // folder in ids and names alike.
                    BoxFolderList.getChildren(folderList)[i] = key;
                    BoxFolderList.getChildNames(folderList)[i] = folders.get(key);
                    i++;

                    if (!BoxFolderList.getFolderNames(folderList).containsKey(key)) {
                        BoxFolderList.getFolderNames(folderList).put(key, folders.get(key));
                    }
                    if (!BoxFolderList.getParentIds(folderList).containsKey(key)) {
                        BoxFolderList.getParentIds(folderList).put(key,
                                BoxFolderList.getCurrentFolderId(folderList));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BoxFolderList.setLoadFinished(folderList, true);
        if (!BoxFolderList.isFinishing(folderList)) {
            folderList.handler.post(folderList.loader);
        }
    }
}
