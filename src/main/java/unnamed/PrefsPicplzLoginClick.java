/*
 * Starts picplz sign-in from a preference click with a new PicplzTokenTask on the held Prefs
 * screen.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsPicplzLoginClick implements Preference.OnPreferenceClickListener {
    
    /**
     * Passed unchanged to each new task.
     */
    final Prefs prefs;
    
    public PrefsPicplzLoginClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
        // Starts the picplz sign-in. Returning false leaves default click handling in place.
        new PicplzTokenTask(prefs).execute();
        return false;
    }

}
