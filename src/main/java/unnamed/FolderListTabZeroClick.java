package unnamed;

import android.view.View;

import com.talnorel.apps.urly.FolderList;

/**
 * A click on the first tab finishes the folder list with result code 0.
 */
public class FolderListTabZeroClick implements View.OnClickListener {
    
    final FolderList folderList;
    
    public FolderListTabZeroClick(final FolderList thefolderList) {
        folderList = thefolderList;
    }
    
    @Override
    public void onClick(View view) {
    	
        FolderList.finishWithResultCode(folderList, 0);
    }

}
