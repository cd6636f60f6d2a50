/*
 * Forwards a click to BoxFolderList.finishWithResultCode with code 0, while the cancel listener
 * sends 1, so the result tells the two buttons apart.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.BoxFolderList;

/**
 * Click listener that finishes BoxFolderList with result code 0.
 */
public class BoxFolderSelectClickListener implements View.OnClickListener {
    private final BoxFolderList folderList;

    public BoxFolderSelectClickListener(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void onClick(View v) {
        BoxFolderList.finishWithResultCode(folderList, 0);
    }
}
