/*
 * Share button for the post message field, which hands the text to URLyMain's share helper after
 * hiding the keyboard from the clicked view.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class SharePostClickListener
implements View.OnClickListener
{
    final URLyMain activity;

    public SharePostClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        final String input = URLyMain.getPostMessageEdit( activity ).getText().toString().trim();
        // Whitespace-only input is ignored. Otherwise the trimmed post message is shared with the
        // post-message prompt.
        if( input != null && input.length() > 0 )
        {
            // The keyboard is hidden only when something will be shared; a blank click leaves it
            // open.
            URLyMain.invokeHideKeyboard( activity, v );
            URLyMain.invokeShareText( activity, input, URLyMain.getSharePostMessage( activity ) );
        }
    }

}
