/*
 * Ties a preference click to a new Gallery3AlbumTask on the Prefs screen held here.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsGallery3AlbumClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    /**
     * Built once per preference. Each click then starts its own task, since an AsyncTask runs only
     * once.
     */
    public PrefsGallery3AlbumClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
    	// Starts the album task. Returning false keeps default click handling.
    	new Gallery3AlbumTask(prefs).execute();
    	
        return false;
    }

}
