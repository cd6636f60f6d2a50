/*
 * Writes an entered preference string into the JPEG quality preference text, putting "90" in its
 * place when the entry is empty.
 */
package unnamed;

import android.preference.Preference;

import com.talnorel.apps.urly.Prefs;

/**
 * Replace empty values with the default value
 */
public class DefaultValuePreferenceListener
implements Preference.OnPreferenceChangeListener
{

    final Prefs prefs;
    
    public DefaultValuePreferenceListener( final Prefs prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public boolean onPreferenceChange( Preference preference, Object obj )
    {
        // A null value fails the length call and a non-String value fails the cast; either
        // exception is ignored and nothing is written.
        try
        {
            String val = ( (String)obj );
            if( val.length() == 0 )
                Prefs.getJpegQualityPref( this.prefs ).setText( "90" );
            else
                Prefs.getJpegQualityPref( this.prefs ).setText( val );
        }
        catch( Exception ex )
        {
            // on error
            // do nothing
            ;
        }
        // Returning false keeps the framework from storing the new value itself, so the setText
        // calls above are the only update.
        return false;
    }
}
