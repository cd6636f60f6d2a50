/*
 * Shares the upload URL field's text with the file-share prompt, the upload counterpart of the URL
 * share buttons.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShareUploadUrlClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public ShareUploadUrlClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        final String input = URLyMain.getUploadUrlEdit( activity ).getText().toString().trim();
        // Blank or whitespace-only input does nothing. Otherwise the keyboard is hidden and the
        // trimmed text is shared.
        if( input != null && input.length() > 0 )
        {
            URLyMain.invokeHideKeyboard( activity, v );
            // The file-share prompt is used here, whereas the URL share buttons use the shortener
            // prompt.
            URLyMain.invokeShareText( activity, input, URLyMain.getShareFileMessage( activity ) );
        }
    }

}
