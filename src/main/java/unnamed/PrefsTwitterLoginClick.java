/*
 * Starts Twitter sign-in from a preference click. A TwitterAuthTask run with no arguments gets a
 * request token and then opens the authorisation page.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsTwitterLoginClick
implements Preference.OnPreferenceClickListener
{
    final Prefs prefs;

    public PrefsTwitterLoginClick( final Prefs prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public boolean onPreferenceClick( Preference pref )
    {
        ( new TwitterAuthTask( this.prefs ) ).execute();
        // Starts the Twitter sign-in on each click; false leaves the click unhandled.
        return false;
    }
}
