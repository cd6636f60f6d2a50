/*
 * Asks URLyMain to show the resize options for the held activity; the clicked view plays no part.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShowResizeOptionsClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public ShowResizeOptionsClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        URLyMain.showResizeOptionsFor( activity );
    }
    
}
