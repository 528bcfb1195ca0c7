/*
 * Answers whether a mobile, Wi-Fi or WiMAX link is up or coming up, and caches each type's
 * NetworkInfo for a minute so repeated checks reuse one lookup. The ConnectivityManager is fetched
 * once from the application context through SystemServices and kept. Each per-type getter asks
 * NetworkInfoFetcher for that type only when its cached info is null or older than its timeout.
 * The is...Connected methods turn null info or any exception into false, and isNetworkConnected
 * stops at the first type that is connected.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import app.utils.SystemServices;
import app.monitor.NetworkInfoFetcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkChecker {

	private final Logger log = LoggerFactory.getLogger(NetworkChecker.class);

	private static NetworkChecker instance;
	public static NetworkChecker getInstance() {
		if (instance == null) {
			synchronized (NetworkChecker.class) {
				if (instance == null) {
					instance = new NetworkChecker();
				}
			}
		}
		return instance;
	}

	private NetworkChecker() {}

	private ConnectivityManager connectivityManager = null;
	/**
	 * Stays null while every caller passes a null context; the first call with a context fills it.
	 * Resolving through the application context means the kept manager is tied to the application,
	 * not the caller's context.
	 */
	public ConnectivityManager getConnectivityManager(Context context) {
		if (connectivityManager == null) {
			synchronized (NetworkChecker.class) {
				if (connectivityManager == null && context != null) {
					connectivityManager = SystemServices.getInstance().getConnectivityManager(context.getApplicationContext());
				}
			}
		}
		return connectivityManager;
	}

	// Network infos are cached and refreshed after the timeout has passed
	private NetworkInfo mobileInfo = null;
	private long mobileCheckedAt = 0;
	private final Object mobileLock = new Object();
	private final long mobileTimeoutMs = 60 * 1000;
	public NetworkInfo getMobileNetworkInfo(Context context) {
		// elapsedRealtime counts from boot, so cache age ignores wall-clock changes. Example: info
		// fetched at 10,000 ms is reused until a call after 70,000 ms.
		if (mobileInfo == null || SystemClock.elapsedRealtime() > mobileCheckedAt + mobileTimeoutMs) {
			synchronized (mobileLock) {
				if (mobileInfo == null || SystemClock.elapsedRealtime() > mobileCheckedAt + mobileTimeoutMs) {
					// The timestamp is taken before fetching. A null result still counts as empty,
					// so the next call fetches again regardless of age.
					mobileCheckedAt = SystemClock.elapsedRealtime();
					mobileInfo = NetworkInfoFetcher.getInstance().getNetworkInfo(getConnectivityManager(context), ConnectivityManager.TYPE_MOBILE);
				}
			}
		}
		return mobileInfo;
	}

	private NetworkInfo wifiInfo = null;
	private long wifiCheckedAt = 0;
	private final Object wifiLock = new Object();
	private final long wifiTimeoutMs = 60 * 1000;
	public NetworkInfo getWifiNetworkInfo(Context context) {
		if (wifiInfo == null || SystemClock.elapsedRealtime() > wifiCheckedAt + wifiTimeoutMs) {
			synchronized (wifiLock) {
				wifiCheckedAt = SystemClock.elapsedRealtime();
				wifiInfo = NetworkInfoFetcher.getInstance().getNetworkInfo(getConnectivityManager(context), ConnectivityManager.TYPE_WIFI);
			}
		}
		return wifiInfo;
	}

	private NetworkInfo wimaxInfo = null;
	private long wimaxCheckedAt = 0;
	private final Object wimaxLock = new Object();
	private final long wimaxTimeoutMs = 60 * 1000;
	@SuppressLint("InlinedApi")
	public NetworkInfo getWimaxNetworkInfo(Context context) {
		// Below API 8 no fetch is made, wimaxInfo stays null, and isWimaxConnected reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (wimaxInfo == null || SystemClock.elapsedRealtime() > wimaxCheckedAt + wimaxTimeoutMs) {
				synchronized (wimaxLock) {
					wimaxCheckedAt = SystemClock.elapsedRealtime();
					wimaxInfo = NetworkInfoFetcher.getInstance().getNetworkInfo(getConnectivityManager(context), ConnectivityManager.TYPE_WIMAX);
				}
			}
		}
		return wimaxInfo;
	}

	/**
	 * Checks mobile, then Wi-Fi, then WiMAX, so later types are only queried, and their caches
	 * only refreshed, when earlier ones are down.
	 */
	public boolean isNetworkConnected(Context context) {
		if (isMobileConnected(context)) return true;
		if (isWifiConnected(context)) return true;
		if (isWimaxConnected(context)) return true;
		return false;
	}
	
	public boolean isMobileConnected(Context context) {
		boolean isconnected = false;
		try {
			NetworkInfo info = getMobileNetworkInfo(context);
			if(info != null) {
				// isConnectedOrConnecting also counts a link still being set up as connected.
				isconnected = info.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return isconnected;
	}
	
	public boolean isWifiConnected(Context context) {
		boolean isconnected = false;
		try {
			NetworkInfo info = getWifiNetworkInfo(context);
			if(info != null) {
				isconnected = info.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return isconnected;
	}
	
	public boolean isWimaxConnected(Context context) {
		boolean isconnected = false;
		try {
			NetworkInfo info = getWimaxNetworkInfo(context);
			if(info != null) {
				isconnected = info.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return isconnected;
	}

}
