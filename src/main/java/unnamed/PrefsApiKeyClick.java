package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsApiKeyClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsApiKeyClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
        // Starts the key request. Returning false leaves default click handling in place.
        new ApiKeyRequestTask(prefs).execute();
        return false;
    }

}
