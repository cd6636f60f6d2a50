/*
 * Starts GoogleAuthTask on a click and returns false, so the default preference handling still
 * runs.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsGoogleLoginClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsGoogleLoginClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
    	new GoogleAuthTask(prefs).execute();
    	
        return false;
    }

}
