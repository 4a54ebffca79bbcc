/*
 * Lazily created singleton that opens HTTP connections. Its constructor installs an in-memory
 * CookieManager as the process-wide default, so cookies set by one response are sent on later
 * connections.
 */
package info.soldevik.Driver.wt.net;

import android.net.Uri;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionManager {

	private static ConnectionManager instance = null;

	private ConnectionManager() {
		super();
		CookieHandler.setDefault(new CookieManager());
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	/**
	 * Synchronized, so requests through this manager run one at a time until each gets its
	 * response status.
	 */
	public synchronized HttpURLConnection openConnection(Uri url)
			throws IOException {
		URL jurl = new URL(url.toString());
		HttpURLConnection connection;
		connection = (HttpURLConnection) jurl.openConnection();
		connection.getResponseCode();  // sends the request right away
		return connection;
	}

}
