/*
 * On a dialog button click, reads the username and password fields and starts an IfileApiKeyTask
 * with them and the host's prefs.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

class CredentialsSubmitListener
implements DialogInterface.OnClickListener
{
    final PrefsApiKeyRequestClick host;
    
    private final EditText usernameInput;
    private final EditText passwordInput;

    CredentialsSubmitListener( final PrefsApiKeyRequestClick host, final EditText usernameInput, final EditText passwordInput )
    {
        this.host = host;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // The credentials reach the task through its constructor as a two-element array, username
        // first, so execute is given an empty argument array.
        final String[] params = new String[]{
            usernameInput.getText().toString(), passwordInput.getText().toString()
        };
        ( new IfileApiKeyTask( host.prefs, params ) ).execute( new String[]{} );
    }

}
