/*
 * Implemented by OAuthConsumerKeys, whose initialize signs the request.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpRequest;

/**
 * Prepares a request (e.g. signs it) just before it is sent.
 */
public interface HttpRequestInitializer {
	void initialize(HttpRequest request) throws IOException;
}
