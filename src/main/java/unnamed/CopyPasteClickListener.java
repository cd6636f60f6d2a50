/*
 * Handles a click by looking at the field that has focus. If it holds text, copying is handed to
 * URLyMain.invokeCopyTextToClipboard. If it is empty, the clipboard text replaces its contents and
 * a toast confirms it. Focus is read at click time, so the button acts on whichever field last had
 * focus.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talnorel.apps.urly.URLyMain;

/**
 * One button serves two roles: it copies when the focused field has text and pastes when it is
 * empty.
 */
public class CopyPasteClickListener
implements View.OnClickListener
{

    /**
     * The activity supplies the clipboard service, the current focus and the copy helper.
     */
    final URLyMain activity;

    public CopyPasteClickListener( final URLyMain activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) 
    {
        // This call sits outside the try, so an exception thrown while getting the service is not
        // caught by the handler below.
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService( Context.CLIPBOARD_SERVICE ); 

        // A null clipboard or any other exception ends the click silently.
        try
        {
            // Toasts use the clicked view's context, not the activity passed in.
            Context context = v.getContext();
            final int duration = Toast.LENGTH_SHORT;

            // getCurrentFocus returns null when nothing has focus; the instanceof test below is
            // then false and the click does nothing.
            final View focused = activity.getCurrentFocus();

            // Does nothing unless the focused view is an EditText.
            if( focused instanceof EditText )
            {
                // length() is the current character count, so a field holding only spaces still
                // counts as non-empty and is copied, not pasted into.
                EditText focusedEdit = (EditText)focused;
                // copy text to clipboard
                if( focusedEdit.length() > 0 )
                {
                    // to quick copy to clipboard
                    URLyMain.invokeCopyTextToClipboard( activity, focusedEdit, clipboard );
                }
                // paste clipboard content
                else  
                {
                    // An empty clipboard always shows its toast. A disabled field with clipboard
                    // text gets no change and no message.
                    if ( clipboard.hasText() ) 
                    {
                        if( focusedEdit.isEnabled() )
                        {
                            // replace
                            focusedEdit.setText( "" );                            
                            // paste
                            focusedEdit.append( clipboard.getText() );
                            // notify user
                            Toast toast = Toast.makeText( context, "Pasted from clipboard.", duration );
                            toast.show();
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(context, "Clipboard is empty.", duration );
                        toast.show();
                    }
                }
            }
        }
        catch( Exception ex )
        {
            // on error
            // do nothing
            ;
        }
    }
    
}
