/*
 * Writes every stored setting, sorted, on a worker thread. The returned text is either the
 * localised "done" message with the file's path or the exception text, and onPostExecute shows it
 * as a long toast either way.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.talnorel.apps.urly.Prefs;
import com.talnorel.apps.urly.R;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes every setting, one "key=value" a line, to a file in the app's folder on the external
 * storage and says where.
 */
public class ExportPrefsTask extends AsyncTask<String, Void, String> {

	final Prefs prefs;

	public ExportPrefsTask(final Prefs theprefs) {
		prefs = theprefs;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// The same file name is reused, so each export overwrites the last one.
			File file = new File(prefs.getExternalFilesDir(null), "urly_preferences.txt");
			FileWriter writer = new FileWriter(file);
			// Copying into a TreeMap sorts the keys, so lines come in key order; values are
			// written with their toString, so a set prints in its bracketed form.
			for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(Prefs.getPrefStore(prefs).getAll()).entrySet()) {
				writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
			writer.close();
			return prefs.getString(R.string.exportDone, file.getAbsolutePath());
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String message) {
		Toast.makeText(prefs, message, Toast.LENGTH_LONG).show();
	}
}
