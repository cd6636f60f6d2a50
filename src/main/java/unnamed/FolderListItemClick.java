/*
 * Opens a tapped folder: the click position indexes FolderList's children array, so the list must
 * be built from that same array.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talnorel.apps.urly.FolderList;

public class FolderListItemClick implements AdapterView.OnItemClickListener {
    
    final FolderList folderList;
    
    public FolderListItemClick(final FolderList thefolderList) {
        folderList = thefolderList;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	
        folderList.loadFolder(true, FolderList.getChildren(folderList)[position]);
    }

}
