/*
 * Shortens the links inside the post message. It hides the keyboard, rejects text with no link
 * marker, stores the spinner's current service on the activity and starts shortening from the
 * field.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.talnorel.apps.urly.URLyMain;

public class ShortenPostUrlsClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public ShortenPostUrlsClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        URLyMain.invokeHideKeyboard( activity, v );

        // The text is not trimmed, and the test below uses the field's length, so whitespace-only
        // text passes that test and then fails the marker check.
        final String input = URLyMain.getPostMessageEdit( activity ).getText().toString(); 
        // ignore empty text
        if( URLyMain.getPostMessageEdit( activity ).length() > 0 )
        {
            // This is only a substring check, so any text containing one of these markers goes on
            // to shortening.
            if( ! ( input.contains("http://") || input.contains("https://") || input.contains("www.") ) )
            {
                // Nothing else happens on this path, and selectedService keeps its old value.
                Toast.makeText( activity, "Current text does no seem to contain URLs.", Toast.LENGTH_LONG ).show();
            }
            else
            {
                try
                {
                    // Sets the same field that ShorteningServiceSelectedListener sets, so
                    // shortening uses the service the spinner shows.
                    activity.selectedService = (String)URLyMain.getShorteningSpinner( activity ).getSelectedItem();
                }
                catch( Exception ex )
                {
                    // If reading the selection fails, the spinner falls back to its first entry,
                    // and that entry becomes the selected service.
                    URLyMain.getShorteningSpinner( activity ).setSelection( 0 );
                    activity.selectedService = (String)URLyMain.getShorteningSpinner( activity ).getItemAtPosition( 0 );
                }

                // begin
                URLyMain.invokeShortenFromField( activity, true );
            }
        }
    }

}
