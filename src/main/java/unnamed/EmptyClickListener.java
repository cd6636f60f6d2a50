/*
 * Dialog button handler whose click does nothing; the owner reference is stored but onClick never
 * reads it.
 */
package unnamed;

import android.content.DialogInterface;

class EmptyClickListener
implements android.content.DialogInterface.OnClickListener
{

    final PrefsApiKeyRequestClick owner;

    EmptyClickListener( final PrefsApiKeyRequestClick owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // nothing
    }

}
