/*
 * Grid item handler that closes the symbols dialog and inserts the tapped symbol into the post.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talnorel.apps.urly.URLyMain;

class SymbolItemClickListener
implements AdapterView.OnItemClickListener
{

    final SymbolsDialogClickListener owner;

    SymbolItemClickListener( final SymbolsDialogClickListener owner )
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick( AdapterView av, View v, int position, long id )
    {
        // Cancels the dialog that SymbolsDialogClickListener stored on the activity.
        URLyMain.getSymbolsDialog( owner.activity ).cancel();
        // The item position indexes SymbolAdapter.symbols directly.
        URLyMain.invokeInsertIntoPost( owner.activity, SymbolAdapter.symbols[ position ] );
    }

}
