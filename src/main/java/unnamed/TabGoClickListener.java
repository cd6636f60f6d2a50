/*
 * One Go handler for every tab. It hides the keyboard from the clicked view, then runs the action
 * for the tab the activity's TabHost shows, reading the current tab afresh in each test.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class TabGoClickListener
implements View.OnClickListener 
{
    final URLyMain activity;

    public TabGoClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        URLyMain.invokeHideKeyboard( activity, v );

        // Tab 0 shortens and clears, tab 1 starts the upload, and tab 2 calls
        // invokePostToTwitter.
        if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 0 )
        {
            // Auto share is turned off before the shortening starts.
            URLyMain.setAutoShareLink( activity, false );
            URLyMain.invokeShortenAndClear( activity );
        }
        else if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 1 )
        {
            URLyMain.invokeStartUpload( activity );
        }
        else if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 2 )
        {
            // Any other tab index does nothing once the keyboard is hidden.
            URLyMain.invokePostToTwitter( activity );
        }
    }

}
