/*
 * Starts Imgur sign-in from a preference click by running an ImgurAuthTask on the Prefs screen
 * passed in.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsImgurLoginClick 
implements Preference.OnPreferenceClickListener
{
    /**
     * Both the cache clear and the task work on this screen.
     */
    final Prefs prefs;
    
    public PrefsImgurLoginClick( final Prefs prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Caches are cleared first, then the Imgur sign-in starts. Returning false leaves the click
        // unhandled.
        Prefs.clearCaches( this.prefs );
        ( new ImgurAuthTask( this.prefs ) ).execute();
        return false;
    }

}
