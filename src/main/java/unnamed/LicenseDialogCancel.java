/*
 * Dialog button listener that cancels its dialog, which also fires the dialog's cancel listener if
 * one is set.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.Licenses;

public class LicenseDialogCancel implements DialogInterface.OnClickListener {
    
    final Licenses licenses;
    
    public LicenseDialogCancel(final Licenses thelicenses) {
        licenses = thelicenses;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        dialog.cancel();
    }

}
