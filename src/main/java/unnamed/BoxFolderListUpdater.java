/*
 * Wraps the folders-loaded callback of one BoxFolderList in a Runnable, so any code that runs
 * Runnables can trigger it; it keeps no state.
 */
package unnamed;

import com.talnorel.apps.urly.BoxFolderList;

/**
 * Runnable that forwards to BoxFolderList's folders-loaded callback.
 */
public class BoxFolderListUpdater implements Runnable {
    private final BoxFolderList folderList;

    public BoxFolderListUpdater(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void run() {
        BoxFolderList.callOnFoldersLoaded(folderList);
    }
}
