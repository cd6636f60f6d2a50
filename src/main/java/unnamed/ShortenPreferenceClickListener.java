package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class ShortenPreferenceClickListener
implements Preference.OnPreferenceClickListener
{
    final Prefs prefs;
    
    public ShortenPreferenceClickListener( final Prefs prefs )
    {
        this.prefs = prefs; 
    }

    /**
     * Starts an ExportPrefsTask on each click; false leaves the click unhandled.
     */
    @Override
    public boolean onPreferenceClick( Preference prefs )
    {
        ( new ExportPrefsTask( this.prefs ) ).execute();
        return false;
    }
}
