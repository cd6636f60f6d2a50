/*
 * Forwards a click to BoxFolderList.finishWithResultCode with code 1, while the select listener
 * sends 0, so the result tells the two buttons apart.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.BoxFolderList;

/**
 * Click listener that finishes BoxFolderList with result code 1.
 */
public class BoxFolderCancelClickListener implements View.OnClickListener {
    private final BoxFolderList folderList;

    public BoxFolderCancelClickListener(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void onClick(View v) {
        BoxFolderList.finishWithResultCode(folderList, 1);
    }
}
