/*
 * Forwards a click to FolderList.finishWithResultCode with code 1, while FolderListSelectClick
 * sends 0, so the result tells the two buttons apart.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.FolderList;

/**
 * A click on Cancel finishes the folder list with result code 1.
 */
public class FolderListCancelClick implements View.OnClickListener {
    
    final FolderList folderList;
    
    public FolderListCancelClick(final FolderList thefolderList) {
        folderList = thefolderList;
    }
    
    @Override
    public void onClick(View view) {
    	
        FolderList.finishWithResultCode(folderList, 1);
    }

}
