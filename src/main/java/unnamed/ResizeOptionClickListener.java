/*
 * Hands the clicked index of the resize options dialog, unchanged, to
 * URLyMain.invokeSelectResizeOption for the held activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class ResizeOptionClickListener implements DialogInterface.OnClickListener {
  final URLyMain main;

  public ResizeOptionClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    URLyMain.invokeSelectResizeOption(main,which);
  }

}
