/*
 * Starts an ImgurAlbumTask on the held Prefs screen whenever its preference is clicked. A fresh
 * task is needed each time because an AsyncTask executes only once.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

public class PrefsImgurAlbumClick
implements Preference.OnPreferenceClickListener
{
    final Prefs prefs;
    
    public PrefsImgurAlbumClick( final Prefs prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        ( new ImgurAlbumTask( this.prefs ) ).execute();
        // Starts an ImgurAlbumTask on each click; false does not mark the click handled.
        return false;
    }
}
