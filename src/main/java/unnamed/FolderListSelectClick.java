/*
 * Forwards a click to FolderList.finishWithResultCode with code 0, while FolderListCancelClick
 * sends 1, so the result tells the two buttons apart.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.FolderList;

/**
 * A click on Select finishes the folder list with result code 0.
 */
public class FolderListSelectClick implements View.OnClickListener {
    
    final FolderList folderList;
    
    public FolderListSelectClick(final FolderList thefolderList) {
        folderList = thefolderList;
    }
    
    @Override
    public void onClick(View view) {
    	
        FolderList.finishWithResultCode(folderList, 0);
    }

}
