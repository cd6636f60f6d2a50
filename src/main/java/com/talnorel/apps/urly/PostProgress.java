/*
 * Posts one status update on a PostProgressThread and returns the outcome. onCreate copies the
 * intent extras, sets a failure text as the default status, shows the heading and message, and
 * starts the thread. post builds and sends the form request and sets success and status, and close
 * puts both into the result intent and finishes. The static postMessage and closeActivity give the
 * helper classes access to these private methods.
 */
package com.talnorel.apps.urly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unnamed.HttpResult;
import unnamed.OAuthEndpoints;
import unnamed.PostProgressRunnable;
import unnamed.PostProgressThread;
import unnamed.WebUtils;

/**
 * Posts the message from the intent to Twitter, or through the message proxy server, while showing
 * the progress, and returns "success" and "status".
 */
public class PostProgress extends Activity {

	private static final String TWITTER_API_URL = "https://api.twitter.com/1";

	/**
	 * Made during construction on the UI thread, so runnables posted to it run there.
	 */
	public final Handler handler = new Handler();
	public final Runnable worker = new PostProgressRunnable(this);

	private String message;
	private boolean useMessageProxy;
	private String messageServer;
	private String username;
	private String password;
	private String twitterToken;
	private String twitterSecret;
	private boolean success = false;
	private String status;

	public static void postMessage(PostProgress progress) throws Exception {
		progress.post();
	}

	public static void closeActivity(PostProgress progress) {
		progress.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_progress);
		Bundle extras = getIntent().getExtras();
		message = extras.getString("message");
		useMessageProxy = extras.getBoolean("useMessageProxy", false);
		messageServer = extras.getString("messageServer");
		username = extras.getString("username");
		password = extras.getString("password");
		twitterToken = extras.getString("twitterOAuthToken");
		twitterSecret = extras.getString("twitterOAuthSecret");
		// The status starts as the failure text, so if post does not reach its end, close reports
		// failure with that text.
		status = getString(R.string.postFailed);
		setTitle(extras.getString("progressHeading"));
		((TextView) findViewById(R.id.postProgressMessage)).setText(extras.getString("progressMessage"));
		new PostProgressThread(this).start();
	}

	/**
	 * The proxy server takes Twitter's status update under its own address, with the user name and
	 * password; Twitter takes it signed with OAuth.
	 */
	private void post() throws Exception {
		// With the proxy, the server setting gets an http prefix if it needs one and replaces the
		// Twitter base, keeping the /statuses/update.json path.
		String apiUrl = useMessageProxy ? WebUtils.ensureHttpPrefix(messageServer) : TWITTER_API_URL;
		HttpPost request = new HttpPost(apiUrl + "/statuses/update.json");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("status", message));
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		if (useMessageProxy) {
			// Basic credentials are added as a header directly, not through a credentials
			// provider.
			request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
		} else {
			OAuthEndpoints.consumerFor("twitter", twitterToken, twitterSecret).initialize(request);
		}
		HttpResult result = WebUtils.readResponse(WebUtils.createHttpClient(apiUrl, false).execute(request), "URLy_PostProgress");
		// Only 200 counts as success. For any other answer, getString throws if the body is not
		// JSON or has no error field, and status keeps the failure text.
		if (result.status.getStatusCode() == HttpStatus.SC_OK) {
			success = true;
			status = getString(R.string.postSuccess);
		} else {
			status = new JSONObject(result.body).getString("error");
		}
	}

	private void close() {
		Intent intent = new Intent();
		intent.putExtra("success", success);
		intent.putExtra("status", status);
		// RESULT_OK is set either way, and success tells the caller the outcome.
		setResult(RESULT_OK, intent);
		finish();
	}
}
