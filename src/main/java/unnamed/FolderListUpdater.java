/*
 * Calls FolderList's folders-loaded callback on whichever thread posts this runnable.
 */
package unnamed;

import com.talnorel.apps.urly.FolderList;

public class FolderListUpdater implements Runnable {
    
    final FolderList folderList;
    
    public FolderListUpdater(final FolderList thefolderList) {
        folderList = thefolderList;
    }
    
    @Override
    public void run() {
    	FolderList.callOnFoldersLoaded(folderList);
    }

}
