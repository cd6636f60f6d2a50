/*
 * Turns a tap on a folder row into navigation: the row position indexes the folder ids held by
 * BoxFolderList, and that id is passed to loadFolder.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talnorel.apps.urly.BoxFolderList;

/**
 * Opens the clicked child folder in BoxFolderList.
 */
public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    private final BoxFolderList folderList;

    public FolderItemClickListener(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list rows must be in the same order as getChildren; a position past the array's end
        // throws.
        folderList.loadFolder(true, BoxFolderList.getChildren(folderList)[position]);
    }
}
