// Stand-in for an ordinary web site (www.example.com): serves an HTML page whose title names its path, for any path.
package stubs;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ExamplePageStub implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replace("&", "&amp;").replace("<", "&lt;");
		StubServer.reply(exchange, 200, "text/html", "<html><head><TITLE>\nExample page " + path + "\n</TITLE></head><body><p>" + path + "</p></body></html>");
	}
}
