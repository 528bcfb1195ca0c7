/*
 * Reports whether Android's Data Saver is available and whether it currently restricts this app.
 * Support depends only on the platform level (API 24 and up). The enabled check reads the
 * restrict-background status from the connectivity service obtained through SystemServices.
 */
package device.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.utils.SystemServices;

/**
 * <h1>Data Saver Information</h1>
 * 
 *
 */
public final class DataSaverHelper {
    private final Logger log = LoggerFactory.getLogger(DataSaverHelper.class);
    private static DataSaverHelper instance = null;

    public static DataSaverHelper getInstance() {
        if (instance == null) {
            synchronized (DataSaverHelper.class) {
                if (instance == null) {
                    instance = new DataSaverHelper();
                }
            }
        }

        return instance;
    }

    // Constructor Methods
    private DataSaverHelper() {
    }

    /**
     * Data Saver is supported on Android 7.0 (API level 24) and higher.
     * 
     * @return true if data saver is supported.
     */
    public boolean isDataSaverSupported(final Context context) {
        // The context argument is not consulted; the answer comes from isNougatOrLater alone.
        if (!isNougatOrLater())
            return false;

        // Android N+ methods
        else
            return true;
    }

    public boolean isNougatOrLater() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Default method to get data saver. Requires API 24+.
     * 
     * @return true if data saver is enabled.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean isDataSaverEnabled(final Context context) {
        boolean dataSaverEnabled = false;
        try {
            int status = -1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager cm = SystemServices.getInstance().getConnectivityManager(context);
                // The restrict-background status is read only when the active network is metered;
                // on an unmetered network the method returns false without querying it.
                if (cm.isActiveNetworkMetered()) {
                    status = cm.getRestrictBackgroundStatus();
                    switch (status) {
                        // Only ENABLED counts as Data Saver on for this app. DISABLED and
                        // WHITELISTED (the app is exempted) both leave the result false, as does
                        // any other status value.
                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                            dataSaverEnabled = true;
                            break;

                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        default:
                            break;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
        } catch (Exception ex) {
            // Any exception thrown while querying the connectivity service is logged and reported
            // as not enabled.
            log.error(ex.getMessage(), ex);
        }

        return dataSaverEnabled;
    }
}
