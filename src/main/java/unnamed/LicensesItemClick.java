/*
 * On a tap, uses the tapped row's text as the title, has Licenses build that license's dialog for
 * the title and position, then shows it. The row view must be a TextView, and the build has to
 * come before getDialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talnorel.apps.urly.Licenses;

public class LicensesItemClick implements AdapterView.OnItemClickListener {
    
    final Licenses licenses;
    
    public LicensesItemClick(final Licenses thelicenses) {
        licenses = thelicenses;
    }
    
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
    	String title = ((TextView) view).getText().toString();
    	
        Licenses.buildLicense(licenses, title, position);
        Licenses.getDialog(licenses).show();
    }

}
