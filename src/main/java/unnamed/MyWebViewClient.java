/*
 * Watches resource loads, finished pages and navigations for six callback URL prefixes. On a match
 * it stops the load and passes the full URL to MyWebView.returnCallbackUrl; other URLs carry on as
 * usual. The same prefix list appears in all three hooks, so a callback is caught whichever hook
 * sees it, and the lists must be changed together.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnorel.apps.urly.MyWebView;

public class MyWebViewClient extends WebViewClient {
	
	final MyWebView activity;
	
	private MyWebViewClient(final MyWebView theActivity) {
		activity = theActivity;
	}
	
	/**
	 * The second argument is ignored; this only forwards to the private constructor.
	 */
	public MyWebViewClient(final MyWebView theActivity, MyWebViewClient ignored) {
		this(theActivity);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		if (url.startsWith("talnorel-urly://twitterOauth?") ||
			url.startsWith("talnorel-urly://dropboxOauth?") ||
			url.startsWith("talnorel-urly://boxAuth?") ||
			url.startsWith("talnorel-urly://googlOauth?") ||
			url.startsWith("http://imgur.callback.example") ||
			url.startsWith("http://picplz.callback.example")) {
			MyWebView.getWebView(activity).stopLoading();
			MyWebView.returnCallbackUrl(activity, url);
		} else {
			super.onLoadResource(view, url);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		String title = view.getTitle();
		// The window title only changes when the page has a non-empty title.
		if (title != null && title.length() > 0) {
		    activity.setTitle(title);
		}
		if (url.startsWith("talnorel-urly://twitterOauth?") ||
			url.startsWith("talnorel-urly://dropboxOauth?") ||
			url.startsWith("talnorel-urly://boxAuth?") ||
			url.startsWith("talnorel-urly://googlOauth?") ||
			url.startsWith("http://imgur.callback.example") ||
			url.startsWith("http://picplz.callback.example")) {
			MyWebView.getWebView(activity).stopLoading();
			MyWebView.returnCallbackUrl(activity, url);
		} else {
			super.onPageFinished(view, url);
		}
	};
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("talnorel-urly://twitterOauth?") ||
				url.startsWith("talnorel-urly://dropboxOauth?") ||
				url.startsWith("talnorel-urly://boxAuth?") ||
				url.startsWith("talnorel-urly://googlOauth?") ||
				url.startsWith("http://imgur.callback.example") ||
				url.startsWith("http://picplz.callback.example")) {
			MyWebView.getWebView(activity).stopLoading();
			MyWebView.returnCallbackUrl(activity, url);
		} else {
			// Other URLs load in this same WebView and true is returned, so no link leaves the
			// app.
			view.loadUrl(url);
		}
		return true;
	};
}
