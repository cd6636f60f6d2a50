/*
 * Popup action that shares the page title joined to the short URL by URLyMain's page-title
 * separator, rather than the fixed one ShareShortUrlClickListener uses.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShareTitleLinkClickListener 
implements View.OnClickListener
{
    final URLyMain activity;

    public ShareTitleLinkClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        // The popup is dismissed before sharing starts.
        URLyMain.getActionPopup( activity ).dismiss();
        // The field is not checked for emptiness, so a blank field shares the title and separator
        // alone.
        final String shortUrl = URLyMain.getShortUrlEdit( activity ).getText().toString().trim();
        // Shares the page title text, the separator and the trimmed short URL as one string.
        URLyMain.invokeShareText( activity, URLyMain.getPageTitleText( activity ).getText() +
                                       URLyMain.getPageTitleSeparator( activity ) + shortUrl, URLyMain.getShareShortenerMessage( activity ) );
    }

}
