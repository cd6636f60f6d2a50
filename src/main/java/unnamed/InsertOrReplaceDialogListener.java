package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class InsertOrReplaceDialogListener 
implements DialogInterface.OnClickListener{

    final URLyMain activity;
    private final String url;
    
    public InsertOrReplaceDialogListener( final URLyMain activity, final String url )
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick( DialogInterface dialog, int item ) 
    {
        // Item 0 inserts page title, separator and URL into the message, and item 1 the URL alone. Other
        // indexes do nothing.
        if( item == 0 )
        {
            URLyMain.invokeInsertIntoPost( activity, URLyMain.getPageTitleText( activity ).getText() +
                                       URLyMain.getPageTitleSeparator( activity ) + url );
        }
        else if( item == 1 )
        {
            URLyMain.invokeInsertIntoPost( activity, url );
        }
    }
}
