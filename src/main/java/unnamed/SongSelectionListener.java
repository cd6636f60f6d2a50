/*
 * Dialog click listener that passes the clicked row to URLyMain.invokeSelectSongResult for the
 * held activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class SongSelectionListener 
implements DialogInterface.OnClickListener
{
    final URLyMain activity;

    public SongSelectionListener( final URLyMain activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) 
    {
        // The clicked index is passed on unchanged, so it must match the order of the song results.
        URLyMain.invokeSelectSongResult( activity, item );
    }
}
