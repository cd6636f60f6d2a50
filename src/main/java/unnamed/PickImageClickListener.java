/*
 * Dismisses URLyMain's action popup first and then starts image picking through invokePickImage,
 * so the popup is closed before picking begins.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class PickImageClickListener implements View.OnClickListener {
  final URLyMain main;
  
  public PickImageClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(View v) {
    URLyMain.getActionPopup(main).dismiss();
    URLyMain.invokePickImage(main);
  }

}
