/*
 * Closes the action popup and opens a system chooser for a file of any type. The picked file goes
 * back to the main activity's result callback under request code 7.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.talnorel.apps.urly.R;
import com.talnorel.apps.urly.URLyMain;

public class PickFileClickListener implements View.OnClickListener {
  final URLyMain main;

  public PickFileClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(View v) {
    URLyMain.getActionPopup(main).dismiss();
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
    // CATEGORY_OPENABLE limits the offered items to content that can be opened as a stream.
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    main.startActivityForResult(
       Intent.createChooser(
           intent,
           main.getString(R.string.chooser_fileUpload)),
           7);
  }
}
