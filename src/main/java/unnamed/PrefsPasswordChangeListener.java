/*
 * Copies the new password into both password text preferences; returning false refuses to save the
 * changed preference's own value. The value must be a String.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsPasswordChangeListener implements Preference.OnPreferenceChangeListener {
    
    final Prefs prefs;
    
    public PrefsPasswordChangeListener(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	
    	String password = (String) newValue;
    	Prefs.getCloudAppPasswordPref(prefs).setText(password);
    	Prefs.getCloudAppPassword2Pref(prefs).setText(password);
    	
        return false;
    }

}
