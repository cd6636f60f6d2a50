/*
 * On a tab change, updates the options icon for the new tab's index; switching to the "post" tab
 * also refreshes the Twitter heading and focuses the message field.
 */
package unnamed;

import android.widget.TabHost;

import com.talnorel.apps.urly.URLyMain;

public class TabChangeListener 
implements TabHost.OnTabChangeListener 
{
    final URLyMain activity;

    public TabChangeListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onTabChanged( String tabId ) 
    {
        URLyMain.invokeUpdateOptionsIcon( activity, URLyMain.invokeTabIndexFor( activity, tabId ) );

        if( tabId.equals( "post" ) )
        {
            URLyMain.updateTwitterHeadingFor( activity );
            URLyMain.getPostMessageEdit( activity ).requestFocus();
        }
    }
}
