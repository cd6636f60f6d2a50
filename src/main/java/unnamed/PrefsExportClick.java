/*
 * Ties a preference click to a new ExportPrefsTask that works on the Prefs screen given to the
 * constructor.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsExportClick
implements Preference.OnPreferenceClickListener
{
    /**
     * The screen handed to every task this listener starts.
     */
    final Prefs prefs;
    
    public PrefsExportClick( final Prefs prefs )
    {
        this.prefs = prefs; 
    }

    /**
     * Starts an ExportPrefsTask on each click; false leaves the click unhandled.
     */
    @Override
    public boolean onPreferenceClick( Preference preference )
    {
        ( new ExportPrefsTask( this.prefs ) ).execute();
        return false;
    }
}
