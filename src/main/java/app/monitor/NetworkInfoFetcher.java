package app.monitor;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the state of one network type. A missing manager or a failure gives null, which
 * NetworkChecker reads as not connected.
 */
public final class NetworkInfoFetcher {

	private final Logger log = LoggerFactory.getLogger(NetworkInfoFetcher.class);

	private static NetworkInfoFetcher instance;
	public static NetworkInfoFetcher getInstance() {
		if (instance == null) {
			synchronized (NetworkInfoFetcher.class) {
				if (instance == null) {
					instance = new NetworkInfoFetcher();
				}
			}
		}
		return instance;
	}

	private NetworkInfoFetcher() {}

	@SuppressWarnings("deprecation")
	public NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager, int type) {
		NetworkInfo info = null;
		try {
			if (connectivityManager != null) {
				info = connectivityManager.getNetworkInfo(type);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return info;
	}
}
