package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class AccountDialogClickListener implements DialogInterface.OnClickListener {
  final URLyMain main;

  public AccountDialogClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    URLyMain.invokeSelectResizeOption(main,which);
  }

}
