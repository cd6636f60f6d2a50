/*
 * Copies the new name into both mail text preferences; returning false refuses to save the changed
 * preference's own value. The value must be a String.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsNameChangeListener implements Preference.OnPreferenceChangeListener {
    
    final Prefs prefs;
    
    public PrefsNameChangeListener(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	
    	String name = (String) newValue;
    	Prefs.getCloudAppMailPref(prefs).setText(name);
    	Prefs.getCloudAppMail2Pref(prefs).setText(name);
    	
        return false;
    }

}
