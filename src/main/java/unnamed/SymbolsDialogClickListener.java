/*
 * On a click, hides the keyboard, builds a grid of symbols inside a new AlertDialog, stores that
 * dialog on the activity and shows it. SymbolItemClickListener later reads the stored dialog back
 * to cancel it after a pick, so it has to be stored before it is shown. Each click creates a new
 * adapter and dialog and replaces the stored one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talnorel.apps.urly.R;
import com.talnorel.apps.urly.URLyMain;

public class SymbolsDialogClickListener
implements View.OnClickListener
{
    final URLyMain activity;
    
    public SymbolsDialogClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) 
    {
        URLyMain.invokeHideKeyboard( activity, v );
        // inflate dialog layout
        LayoutInflater inflater = (LayoutInflater)activity.getBaseContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With a non-null parent, inflate attaches the layout to that parent and returns the
        // parent; with null it returns the new layout itself.
        View layout = inflater.inflate( R.layout.symbols_gridview,
                                       (ViewGroup)activity.findViewById( R.id.gridview ) );
        GridView gridView = (GridView)layout.findViewById( R.id.gridview );
        gridView.setAdapter( new SymbolAdapter( activity ) );
        // Passing this lets the item listener reach the activity through its owner field.
        gridView.setOnItemClickListener( new SymbolItemClickListener( this ) );
        // builder
        URLyMain.setSymbolsDialog( activity, new AlertDialog.Builder( activity ).setTitle( activity.getString( R.string.insertSymbol ) )
                                         .setView( layout ).create() );
        URLyMain.getSymbolsDialog( activity ).show();
    }

}
