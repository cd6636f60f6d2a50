package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog listener that reads both text fields at click time and hands the two values, in that
 * order, to IfileApiKeyTask.
 */
class CredentialsSubmitListener
implements DialogInterface.OnClickListener
{
    final PrefsApiKeyRequestClick host;
    
    private final EditText firstInput;
    private final EditText secondInput;

    CredentialsSubmitListener( final PrefsApiKeyRequestClick host, final EditText firstInput, final EditText secondInput )
    {
        this.host = host;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        final String[] params = new String[]{
            firstInput.getText().toString(), secondInput.getText().toString()
        };
        ( new IfileApiKeyTask( host.prefs, params ) ).execute( new String[]{} );
    }

}
