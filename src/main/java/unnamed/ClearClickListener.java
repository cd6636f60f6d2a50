package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ClearClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public ClearClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        // The click only shows resize options; nothing is cleared here.
        URLyMain.showResizeOptionsFor( activity );
    }
    
}
