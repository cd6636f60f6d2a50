/*
 * Routes the action button by the current tab: tabs 0 and 2 open preferences, and tab 1 shows a
 * share popup with image, video and file items. Other tab indexes do nothing.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class TabActionButtonClickListener 
implements View.OnClickListener 
{
    final URLyMain activity;

    public TabActionButtonClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 0 )
        {
            URLyMain.invokeOpenPreferences( activity );
        }
        else if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 1 )
        {
            // share
            URLyMain.setActionPopup( activity, new QuickActionPopup( v ) );
            // A new popup is built on every click and stored on the activity first, because each
            // following call reads it back from there.
            URLyMain.getActionPopup( activity ).addActionItem( URLyMain.getImageItem( activity ) );
            URLyMain.getActionPopup( activity ).addActionItem( URLyMain.getVideoItem( activity ) );
            URLyMain.getActionPopup( activity ).addActionItem( URLyMain.getFileItem( activity ) );
            // The popup is anchored at the clicked view v.
            URLyMain.getActionPopup( activity ).show();
        }
        else if( URLyMain.getTabHostOf( activity ).getCurrentTab() == 2 )
        {
            URLyMain.invokeOpenPreferences( activity );
        }
    }
}
