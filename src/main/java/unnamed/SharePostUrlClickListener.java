/*
 * Shares the text of the post URL field as typed, trimmed but not shortened, through URLyMain
 * after hiding the keyboard from the clicked view.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class SharePostUrlClickListener 
implements View.OnClickListener
{
    final URLyMain activity;
    
    public SharePostUrlClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        final String url = URLyMain.getPostUrlEdit( activity ).getText().toString().trim();
        // An empty or blank field does nothing. Otherwise the trimmed URL is shared with the
        // shortener prompt.
        if( url != null && url.length() > 0 )
        {
            // As in the other share buttons, the keyboard goes away only when text will be shared.
            URLyMain.invokeHideKeyboard( activity, v );
            URLyMain.invokeShareText( activity, url, URLyMain.getShareShortenerMessage( activity ) );
        }
    }

}
