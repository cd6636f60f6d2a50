/*
 * Dialog button handler that cancels the dialog it was clicked in; the stored activity reference
 * is not read by onClick.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class CloseDialogListener
implements DialogInterface.OnClickListener
{
    final URLyMain activity;

    public CloseDialogListener( final URLyMain activity )
    {
        this.activity = activity; 
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.cancel();
    }
}
