/*
 * Trims the post message in place, then asks URLyMain to shorten the long post, hiding the
 * keyboard before either step.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShortenLongPostClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public ShortenLongPostClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick( View v )
    {
        URLyMain.invokeHideKeyboard( activity, v );
        final String in = URLyMain.getPostMessageEdit( activity ).getText().toString().trim();
        // override
        URLyMain.getPostMessageEdit( activity ).setText( "" );
        // invokeShortenLongPost gets only the activity, so the trimmed text reaches it through the
        // field itself.
        URLyMain.getPostMessageEdit( activity ).append( in );
        // shorten
        URLyMain.invokeShortenLongPost( activity );
    }

}
