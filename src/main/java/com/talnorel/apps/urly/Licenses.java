/*
 * Lists the bundled third-party licenses and, for a chosen entry, builds a dialog with its notice
 * text. The item click listener is given this activity and reaches the builder and the built
 * dialog through the static accessors; LicenseDialogCancel handles the dialog's OK button. Longer
 * texts are stored as gzip-compressed raw resources and read with WebUtils.
 */
package com.talnorel.apps.urly;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.LicenseDialogCancel;
import unnamed.LicensesItemClick;
import unnamed.WebUtils;

public class Licenses extends ListActivity 
{
	// License texts...
	
	private ListView listView;
	private LayoutInflater inflater;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	/**
	 * Cases 0 to 3 in buildLicenseDialog give the text for these names in this order, so reordering
	 * one requires reordering the other.
	 */
	private String[] licenseNames = { "Apache HttpComponents", "OAuth Signpost", "MiGBase64", "QuickActions" };
	
	/*
	 * ----- Getters & Setters ------------------------------------------
	 */
	public static AlertDialog getDialog(Licenses instance) { return instance.dialog; }
	/**
	 * Wraps the private builder so other classes can create the dialog; they fetch it afterwards
	 * with getDialog.
	 */
	public static void buildLicense(Licenses instance, String licenseName, int which) { instance.buildLicenseDialog(licenseName, which); }
	
	/**
	 * Builds and stores the dialog; callers reach it through getDialog. A
	 * which outside 0 to 3 leaves the layout's default body text.
	 */
	private void buildLicenseDialog(String licenseName, int which) 
	{
		// Each call makes a new builder and dialog, replacing the stored dialog.
		this.dialogBuilder = new AlertDialog.Builder(this);
		// Back and outside taps do not close the dialog, so OK is the way out.
		this.dialogBuilder.setTitle(licenseName)
		       .setCancelable(false)
		       .setPositiveButton("OK", new LicenseDialogCancel(this));
		
		// inflater is set in onCreate, so this must not run before onCreate.
		View licenseDialogLayout = this.inflater.inflate(R.layout.license, 
				(ViewGroup) findViewById(R.id.licenseRoot));
		TextView licenseBody = (TextView) licenseDialogLayout.findViewById(R.id.licenseBody);
		
		switch(which) {
			case 0:
				// Case 0 joins two decompressed raw resources, a project notice followed by the
				// license text that case 1 also uses.
				licenseBody.setText("Project home:  http://hc.apache.org\n\n" + 
						"License: Apache License 2.0 (see below)\n" + 
						"http://www.apache.org/licenses/LICENSE-2.0\n\n" + 
						WebUtils.readString(WebUtils.openRawGzip(this, R.raw.hcnotice)) + "\n\n" + 
						WebUtils.readString(WebUtils.openRawGzip(this, R.raw.apache2)));
				break;
			case 1:
				licenseBody.setText(
						"Project home: \nhttp://code.google.com/p/oauth-signpost\n\n" + 
						"License: Apache License 2.0 (see below)\n" + 
						"http://www.apache.org/licenses/LICENSE-2.0\n\n" + 
						WebUtils.readString(WebUtils.openRawGzip(this, R.raw.apache2)));
				break;
			case 2:
				licenseBody.setText(WebUtils.readString(WebUtils.openRawGzip(this, R.raw.migbase64)));
				break;
			case 3:
				licenseBody.setText(
						"Project home: \n" + 
						"http://www.blog.example/it/how-to-create-quickaction-dialog-in-android\n\n" + 
						"License: BSD");
				break;
		}
		this.dialogBuilder.setView(licenseDialogLayout);
		this.dialog = dialogBuilder.create();
		// An alpha of 0.9 makes the whole dialog window slightly see-through.
		WindowManager.LayoutParams ldp = this.dialog.getWindow().getAttributes();
		ldp.alpha = 0.9f;
		this.dialog.getWindow().setAttributes(ldp);
	}
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.licenses_listview);
		
		this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Row positions follow the order of licenseNames.
		this.setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.licenseNames));
		this.listView = this.getListView();
		this.listView.setOnItemClickListener(new LicensesItemClick(this));
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        // Records an "appResume" flag in the saved state for whatever restores it.
        outState.putBoolean("appResume", true);
    }
}
