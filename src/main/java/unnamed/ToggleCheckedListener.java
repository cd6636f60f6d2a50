/*
 * Whenever the bound compound button changes, the main activity applies its upload character limit
 * again; the new checked state itself is not used.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talnorel.apps.urly.URLyMain;

public class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final URLyMain main;

  public ToggleCheckedListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    URLyMain.applyUploadCharLimit(main);
  }
}
