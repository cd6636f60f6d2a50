/*
 * Clears the Prefs caches, then starts BoxAuthTask; the clearing finishes on this thread before
 * the task begins.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsBoxLoginClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsBoxLoginClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
    	Prefs.clearCaches(prefs);
    	new BoxAuthTask(prefs).execute();
    	
        return false;
    }

}
