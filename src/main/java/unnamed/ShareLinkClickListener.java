/*
 * Popup action that shares only the short link. It reads the short URL field of the held activity
 * after closing the popup that URLyMain keeps.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShareLinkClickListener 
implements View.OnClickListener
{
    final URLyMain activity;

    public ShareLinkClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        // The popup is dismissed before sharing starts.
        URLyMain.getActionPopup( activity ).dismiss();

        // There is no emptiness check here, so a blank field is shared as an empty string.
        final String shortUrl = URLyMain.getShortUrlEdit( activity ).getText().toString().trim();
        // Shares only the trimmed short URL, with no page title in front.
        URLyMain.invokeShareText( activity, shortUrl, URLyMain.getShareShortenerMessage( activity ) );
    }

}
