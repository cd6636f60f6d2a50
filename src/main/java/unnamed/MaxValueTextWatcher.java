/*
 * Caps the JPEG quality text at 100 by checking each change and rewriting the edit field when the
 * number is larger.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.talnorel.apps.urly.Prefs;

/**
 * Check for values greater than max
 */
public class MaxValueTextWatcher
implements TextWatcher 
{

    final Prefs prefs;

    public MaxValueTextWatcher( final Prefs prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public void afterTextChanged(Editable s) 
    {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
        // Only text of three or more characters is parsed, since two digits can be at most 99; for
        // example "150" parses to 150 and is replaced.
        if( s.length() > 2 )
        {
            int n = 0;
            try
            {
                n = Integer.parseInt( s.toString() );
            }
            catch( NumberFormatException ex )
            {
                // Text that does not parse leaves n at 0, so the field is left unchanged.
                ex.printStackTrace();
            }
            if( n > 100 )
            {
                Prefs.getJpegQualityEdit( prefs ).setText( "100" );
                // Puts the cursor at the end of the new text "100", position 3.
                Prefs.getJpegQualityEdit( prefs ).setSelection( Prefs.getJpegQualityEdit( prefs).length() );
            }
        }
    }
}
