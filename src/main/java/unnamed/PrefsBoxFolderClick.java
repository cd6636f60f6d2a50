/*
 * Opens the Box folder picker from a preference click, handing it the Box token and the user agent
 * that Prefs reads from its own settings.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.talnorel.apps.urly.BoxFolderList;
import com.talnorel.apps.urly.Prefs;

public class PrefsBoxFolderClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsBoxFolderClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// The Prefs screen is the Context here, so the picker starts from it and its result
    	// returns to that screen's activity-result handler.
    	Intent intent = new Intent(prefs, BoxFolderList.class);
    	intent.putExtra("boxAuthToken", Prefs.getBoxToken(prefs));
    	intent.putExtra("boxApikey", "YOUR_BOX_API_KEY");
    	intent.putExtra("userAgent", Prefs.getUserAgent(prefs));
    	// Request code 8 marks this result, so the result handler must use the same value. The
    	// extras carry the token, key and user agent.
    	prefs.startActivityForResult(intent, 8);
    	
        return false;
    }

}
