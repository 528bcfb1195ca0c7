package app.utils;

import app.storage.util.VersionComparator;
import device.monitor.PackageHelper;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Google Play 에 등록되어 있는 application 의 update 여부를 체크하기 위한 protocol 설계.
 */
public final class AppUpdateChecker {
	/**
	 * {@link Logger}
	 */
	private final Logger logger = LoggerFactory.getLogger(AppUpdateChecker.class);
	
	/**
	 * Singleton
	 */
	private static volatile AppUpdateChecker instance;
	
	/**
	 * Get singleton instance.
	 * @return AppUpdateChecker instance.
	 */
	public static AppUpdateChecker getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(AppUpdateChecker.class) {
				if (instance == null) {
					instance = new AppUpdateChecker();
				}
			}
		}
		return instance;
	}
	
	/**
	 * private Constructor
	 */
	private AppUpdateChecker() {
		
	}

	/**
	 * Check the latest version information from the Google Play to see if an update is available.
	 * @param context {@link Context}
	 * @return true if there is an updatable version
	 */
	public boolean isUpdateAvailable(Context context) {
		// Every failure reports false rather than throwing. This includes no network, a store page
		// without a version, or a version that cannot be compared.
		boolean bRet = false;
		try {
			// Blocks the caller until the fetch finishes or UrlFetcher's timeout runs out, so a
			// call from the UI thread would stall it.
			String storeVersion = getStoreVersion(context);
			// getStoreVersion returns "" for every failure and never null, so an empty string
			// means the version is unknown.
			if(storeVersion.length() == 0) { 
				return bRet;
			}
			// myVersion is the installed version of this application.
			String myVersion = PackageHelper.getInstance().getAppVersionName(context);
			// A negative result means the installed version is below the store version.
			VersionComparator installedVersion = new VersionComparator(myVersion);
			VersionComparator latestVersion = new VersionComparator(storeVersion);
			int result = installedVersion.compareVersion(latestVersion);
			if (result < 0)
				bRet = true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return bRet;
	}
	
	/**
	 * Query the latest version of the package from Google Play. Ignore if the package is not uploaded.
	 * @param context {@link Context}
	 * @return the latest version of the package from Google Play.
	 */
	public String getStoreVersion(Context context) {
		return fetchStoreVersion(context.getPackageName());
	}

	/**
	 * Query the latest version of packageName from Google Play..
	 * @param packageName {@link String} package name to query version.
	 * @return the latest version of packageName from Google Play.
	 */
	public String fetchStoreVersion(String packageName) {
		String storeVersion = "";
		try {
			// Info such as version of market application is extracted from the market using the destination HTML.
			// Format the URL.
			String url = String.format("https://play.google.com/store/apps/details?id=%s", packageName);
			// The package name goes into the URL as it is. Package names contain only letters,
			// digits, dots and underscores, so no escaping is needed.
			UrlFetcher urlFetch = new UrlFetcher(url);
			// execute() blocks. content stays null for a non-200 response, a failed request, or a
			// request not finished before the timeout.
			urlFetch.execute();
			String content = urlFetch.getContent();
			if(content != null) {
				// Extract the version text following the softwareVersion marker.
				storeVersion = extractBetween(content, "softwareVersion\">", "<", 100);
			}
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			storeVersion = "";
		}
		return storeVersion;
	}
	
	/**
	 * 지정한 startTag 및 endTag 사이에 있는 문자열을 추출한다.
	 * @param source 대상 문자열
	 * @param startTag 시작 태그
	 * @param endTag 종료 태그
	 * @param searchLength 시작점 이후 문자열 길이
	 * @return 지정한 startTag 및 endTag 사이에 있는 문자열.
	 */
	private String extractBetween(String source, String startTag, String endTag, int searchLength) {
		String result = "";
		try {
			int start, end;
			// If startTag is missing, the result is "".
			if((start = source.indexOf(startTag)) == -1) {
				return result;
			}

			if (searchLength > -1) {
				// Only the first searchLength characters after the tag are searched (100 here). If
				// fewer characters remain, substring throws and the catch returns "".
				result = source.substring(start + startTag.length(), start + startTag.length() + searchLength);
			} else {
				result = source.substring(start + startTag.length());
			}
			end = result.indexOf(endTag);
			// Example: 'softwareVersion"> 1.2.3 </div>' gives " 1.2.3 ", which is trimmed to
			// "1.2.3".
			result = result.substring(0, end).trim();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = "";
		}
		return result;
	}
}
