/*
 * Passes the position of the tapped dialog item to URLyMain.invokeSendFeedback for the activity it
 * holds; it keeps no other state.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class FeedbackDialogClickListener implements DialogInterface.OnClickListener {
  final URLyMain main;

  public FeedbackDialogClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    URLyMain.invokeSendFeedback(main, which);
  }

}
