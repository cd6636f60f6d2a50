/*
 * On click, shows the status preference as unchecked with a "Requesting API key..." summary. It
 * then inflates a two-field dialog and shows it, with an OK listener that gets the username and
 * password fields and a cancel button with an empty listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

public class PrefsApiKeyRequestClick implements Preference.OnPreferenceClickListener {
    
    final Prefs prefs;
    
    public PrefsApiKeyRequestClick(final Prefs theprefs) {
        prefs = theprefs;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	
    	Prefs.getIfileitStatusPref(prefs).setChecked(false);
    	Prefs.getIfileitStatusPref(prefs).setSummaryOff("Requesting API key...");
		
		LayoutInflater factory = LayoutInflater.from(prefs);
		View textViewLayout = factory.inflate(R.layout.two_entries_dialog, null);
		
		EditText usernameEdit = (EditText) textViewLayout.findViewById(R.id.username_edit);
		EditText passwordEdit = (EditText) textViewLayout.findViewById(R.id.password_edit);
		
		new AlertDialog.Builder(prefs)
			.setTitle("Request API key")
			.setView(textViewLayout)
			.setPositiveButton(android.R.string.ok, new CredentialsSubmitListener(this, usernameEdit, passwordEdit))
			.setNegativeButton(android.R.string.cancel, new EmptyClickListener(this))
			.show(); 
		
        // False means the click is not marked as handled, so the default preference handling still
        // runs.
        return false;
    }

}
