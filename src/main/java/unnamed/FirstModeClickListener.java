package unnamed;

import android.view.View;

import com.talnorel.apps.urly.BoxFolderList;

/**
 * Click listener that finishes BoxFolderList with result code 0.
 */
public class FirstModeClickListener implements View.OnClickListener {
    private final BoxFolderList folderList;

    public FirstModeClickListener(BoxFolderList folderList) {
        this.folderList = folderList;
    }

    @Override
    public void onClick(View v) {
        BoxFolderList.finishWithResultCode(folderList, 0);
    }
}
