/*
 * Runnable that closes the PostProgress activity when run, on whatever thread posts it.
 */
package unnamed;

import com.talnorel.apps.urly.PostProgress;

public class PostProgressRunnable implements Runnable {
    
    final PostProgress progress;
    
    public PostProgressRunnable(final PostProgress theprogress) {
        progress = theprogress;
    }
    
    @Override
    public void run() {
    	
        PostProgress.closeActivity(progress);
    }

}
