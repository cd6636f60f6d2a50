/*
 * Posts the message on a background thread, ignores any failure, then posts the worker runnable so
 * the handler hears back either way.
 */
package unnamed;

import com.talnorel.apps.urly.PostProgress;

public class PostProgressThread extends Thread {
	
	final PostProgress progress;
	
	public PostProgressThread(final PostProgress theprogress) {
		progress = theprogress;
	}
	
	@Override
	public void run() {
    	try {
    		PostProgress.postMessage(progress);
    	} catch (Exception e) {
    		
    	}
    	progress.handler.post(progress.worker);
    }
}
