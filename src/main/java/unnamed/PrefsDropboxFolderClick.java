/*
 * Opens FolderList for a result with request code 4, passing the Dropbox token, secret, root as
 * accessLevel and user agent as extras. FolderList must read these same keys, and the result comes
 * back to Prefs under code 4.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.talnorel.apps.urly.FolderList;
import com.talnorel.apps.urly.Prefs;

public class PrefsDropboxFolderClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsDropboxFolderClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	Intent intent = new Intent(prefs, FolderList.class);
    	intent.putExtra("dropboxOAuthToken", Prefs.getDropboxToken(prefs));
    	intent.putExtra("dropboxOAuthSecret", Prefs.getDropboxSecret(prefs));
    	intent.putExtra("accessLevel", Prefs.getDropboxRoot(prefs));
		intent.putExtra("userAgent", Prefs.getUserAgent(prefs));
    	prefs.startActivityForResult(intent, 4);
    	
        return false;
    }

}
