/*
 * Shows a service's authorization page in a WebView and hands the callback URL back to the caller.
 * onCreate loads the URL passed as the intent data, with MyWebViewClient attached. That client
 * gets this activity and can end it through returnCallbackUrl, which returns the URL under
 * "callbackURL" with RESULT_OK.
 */
package com.talnorel.apps.urly;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.MyWebViewClient;

public class MyWebView extends Activity {
	
	final boolean enabled = false;
	
	private WebView webView;
	
	/*
	 * ----- Getters & Setters ------------------------------------------
	 */
	public static WebView getWebView(MyWebView instance) { return instance.webView; }
	public static void returnCallbackUrl(MyWebView instance, String callbackUrl) { instance.finishWithCallbackUrl(callbackUrl); }
	
	/**
	 * Finishes this activity, returning the given callback URL as result data.
	 */
	private void finishWithCallbackUrl(String callbackUrl) 
	{
		Intent intent = new Intent();
		intent.putExtra("callbackURL", callbackUrl);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.webview);
		this.setTitle("Loading authorization page...");
		Intent intent = this.getIntent();
		String myUrl = intent.getDataString();
		String service = intent.getStringExtra("service");
		String userAgent = intent.getStringExtra("userAgent");
		this.webView = (WebView) findViewById(R.id.webview);
		this.webView.setWebViewClient(new MyWebViewClient(this, null));
		WebSettings settings = this.webView.getSettings();
		if (userAgent != null && userAgent.length() > 0)
			settings.setUserAgentString(userAgent);
		try {
			// Clearing the cache can throw disk errors; these are logged and the page still loads.
			this.webView.clearCache(true);
		} catch (SQLiteDiskIOException e) {
			Log.e("URLy_MyWebView", e.toString());
		} catch (Exception e) {
			Log.e("URLy_MyWebView", e.toString());
		}
		
			// JavaScript is off for the "imgur" service and on for any other.
			if (service.equals("imgur"))
				settings.setJavaScriptEnabled(false);
			else 
				settings.setJavaScriptEnabled(true);
		
		// Together with the cache clear above, this makes the page load fresh rather than from the
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Lay the page out at the view's own width
		settings.setUseWideViewPort(false); 
		
		this.webView.loadUrl(myUrl);
	}

}
