package unnamed;

import android.content.DialogInterface;

import com.talnorel.apps.urly.URLyMain;

public class ServiceDialogClickListener implements DialogInterface.OnClickListener {
  final URLyMain main;

  public ServiceDialogClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    URLyMain.invokeFeedback(main, which);
  }

}
