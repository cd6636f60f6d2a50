/*
 * Runnable that asks ShorteningProgress to refresh its displayed text, on whichever thread runs
 * it.
 */
package unnamed;

import com.talnorel.apps.urly.ShorteningProgress;

public class ProgressRunnable
implements Runnable
{

    final ShorteningProgress progress;

    public ProgressRunnable( final ShorteningProgress progress )
    {
        this.progress = progress;
    }

    @Override
    public void run()
    {
        ShorteningProgress.refreshText( progress );
    }    
    
}
