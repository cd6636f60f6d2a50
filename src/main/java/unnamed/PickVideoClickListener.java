/*
 * Closes the action popup and asks for any video through ACTION_GET_CONTENT, with no chooser. The
 * result goes to the main activity under request code 1.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class PickVideoClickListener implements View.OnClickListener {
  final URLyMain main;

  public PickVideoClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(View v) {
    URLyMain.getActionPopup(main).dismiss();
    main.startActivityForResult(
       new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1);
  }

}
