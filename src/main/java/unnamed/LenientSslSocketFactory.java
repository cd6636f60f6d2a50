/*
 * Plugs into the HttpClient scheme registry as a layered factory. Plain and layered sockets both
 * come from one lazily built SSL factory. connectSocket applies the local binding and the
 * connection and read timeouts taken from the request parameters.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS sockets that accept any server certificate, for servers with self-signed or untrusted
 * certificates.
 */
public class LenientSslSocketFactory implements LayeredSocketFactory {

	/**
	 * Built on first use and then reused by every call on this instance.
	 */
	private SSLSocketFactory sslFactory;

	/**
	 * Any failure while building the context is rethrown as an IOException, the only checked type
	 * the socket methods declare.
	 */
	private SSLSocketFactory getSslFactory() throws IOException {
		if (sslFactory == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {}
					public void checkServerTrusted(X509Certificate[] chain, String authType) {}
					public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
				} }, null);
				sslFactory = context.getSocketFactory();
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		}
		return sslFactory;
	}

	public Socket createSocket() throws IOException {
		return getSslFactory().createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// Reuses the socket the client passes in and creates one only when it is null.
		Socket socket = sock != null ? sock : createSocket();
		// Binds only when a local address or a positive port is given; a negative port becomes 0,
		// which lets the system choose one.
		if (localAddress != null || localPort > 0)
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		// The connection timeout comes from the parameters, where 0 means no limit for a Java
		// socket connect.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		// The read timeout is likewise taken from the parameters.
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	/**
	 * Wraps an already connected socket in SSL for the given host and port; autoClose decides
	 * whether closing the SSL layer closes that socket too.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getSslFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Returns true for any socket, since every socket here comes from the SSL factory.
	 */
	public boolean isSecure(Socket sock) {
		return true;
	}
}
