/*
 * Blocks any inserted text that contains a character other than an ASCII letter or digit, and
 * leaves the field unchanged in that case.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import com.talnorel.apps.urly.URLyMain;

public class AlphanumericInputFilter implements InputFilter {

  final URLyMain main;
  
  public AlphanumericInputFilter(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
     // Reject input that contains anything other than letters and digits
     if (source.toString().matches(".*[^a-zA-Z0-9].*")) {
        // An empty result replaces the whole inserted range, so one bad character drops the entire
        // insertion: pasting "ab-c" inserts nothing.
        return "";
     } else {
        // Returning null accepts the source exactly as typed.
        return null;
     }
  }
}
