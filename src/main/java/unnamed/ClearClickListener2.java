package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ClearClickListener2 implements View.OnClickListener {
  final URLyMain main;
  
  public ClearClickListener2(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(View v) {
    URLyMain.getProgressTask(main).dismiss();
    URLyMain.invokePickImage(main);
  }

}
