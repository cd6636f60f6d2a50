/*
 * Status defaults to null and error to false when the shorter constructors are used.
 */
package unnamed;

import org.apache.http.StatusLine;

/**
 * A read HTTP response: its body, status line and whether reading it failed.
 */
public class HttpResult {

	public final String body;
	public final StatusLine status;
	public final boolean error;

	public HttpResult(String body) {
		this(body, null, false);
	}

	public HttpResult(String body, StatusLine status) {
		this(body, status, false);
	}

	public HttpResult(String body, StatusLine status, boolean error) {
		this.body = body;
		this.status = status;
		this.error = error;
	}

	@Override
	public String toString() {
		// Returns only the body, so string concatenation or toString() on a result yields its
		// text; this is how callers read the body.
		return body;
	}
}
