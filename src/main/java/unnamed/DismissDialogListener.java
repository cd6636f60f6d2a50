/*
 * Dialog button handler that cancels the dialog it was clicked in; the stored activity reference
 * is not read by onClick.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class DismissDialogListener 
implements DialogInterface.OnClickListener
{
    final URLyMain activity;

    public DismissDialogListener( final URLyMain activity )
    {
        this.activity = activity; 
    }

    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
        dialog.cancel();
    }

}
