/*
 * Keeps the newest last-known location seen across calls, gathered from Android's location
 * providers. getLastLocation asks the passive provider on API 8 and up, or the GPS and then the
 * network provider below that. Each result goes through updateBestLocation, which replaces the
 * stored fix only with a newer one. The nested provider singletons hold just a provider name and
 * call back into getLastKnownLocation on the shared instance. Because bestLocation persists, a
 * later call can return an earlier fix when no provider has anything newer.
 */
package device.monitor;

import android.annotation.TargetApi;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Location Information</h1>
 * 
 *
 */
public final class LocationHelper {
    private final Logger log = LoggerFactory.getLogger(LocationHelper.class);
    private static LocationHelper instance = null;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }

        return instance;
    }

    // Private Fields
    private Location bestLocation = null;
    /**
     * Guards writes to bestLocation; each check made outside it is repeated inside before
     * assigning.
     */
    private final Object lock = new Object();

    // Constructor Methods
    private LocationHelper() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateBestLocation(Location location) {

        try {
            // A null fix from a provider is ignored, so bestLocation is never cleared once set.
            if (location == null)
                return;

            // For the first fix, the check is repeated under the lock so that only one concurrent
            // caller stores the initial location, and it is stored without any age comparison.
            if (bestLocation == null) {
                synchronized (lock) {
                    if (bestLocation == null) {
                        bestLocation = location;
                        return;
                    }
                }
            }

            try {
                // API 17 and up compare elapsed-realtime nanoseconds since boot, which wall-clock
                // changes do not affect; older levels fall back to getTime. For example, a stored
                // fix at 5,000,000,000 ns is replaced by one at 8,000,000,000 ns but is kept
                // against one at 3,000,000,000 ns. Equal stamps keep the stored fix.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (bestLocation.getElapsedRealtimeNanos() < location.getElapsedRealtimeNanos())
                        synchronized (lock) {
                            // Enforce to prevent concurrent exception.
                            if (bestLocation != null) {
                                if (bestLocation.getElapsedRealtimeNanos() < location.getElapsedRealtimeNanos())
                                    bestLocation = location;
                            } else {
                                bestLocation = location;
                            }
                        }
                } else if (bestLocation.getTime() < location.getTime()) {
                    synchronized (lock) {
                        // Enforce to prevent concurrent exception.
                        if (bestLocation != null) {
                            if (bestLocation.getTime() < location.getTime())
                                bestLocation = location;
                        } else {
                            bestLocation = location;
                        }
                    }
                }
            } catch (NullPointerException nex) {
                // If bestLocation was seen as null mid-comparison, the new fix simply becomes the
                // stored one.
                synchronized (lock) {
                    bestLocation = location;
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * We often have to rely on different providers to obtain last location.
     * Providers include passive, network and gps.
     * 
     * @return newest last known location found so far.
     */
    public Location getLastLocation(final LocationManager locationManager) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // A provider exception, for example SecurityException when location permission is
                // missing, is thrown while evaluating the argument. updateBestLocation is then
                // skipped, the outer catch logs the exception, and the previously stored fix is
                // still returned.
                updateBestLocation(PassiveProvider.getInstance().getLastLocation(locationManager));
            } else {
                // Order matters only for failures: if the GPS query throws, the outer catch skips
                // the network query. Between two successful fixes the newer one wins regardless of
                // order.
                updateBestLocation(GpsProvider.getInstance().getLastLocation(locationManager));
                updateBestLocation(NetworkProvider.getInstance().getLastLocation(locationManager));
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return bestLocation;
    }

    /**
     * Query last known location based on provider value.
     */
    public Location getLastKnownLocation(final LocationManager locationManager, final String provider) {
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * Base for the provider singletons. It stores the provider name given by a subclass
     * constructor and resolves the last known fix through the shared LocationHelper.
     */
    private static class LocationProvider {
        private String providerName;

        private LocationProvider(String providerName) {
            this.providerName = providerName;
        }

        protected String getProviderName() {
            return providerName;
        }

        protected Location getLastLocation(final LocationManager locationManager) {
            return LocationHelper.getInstance().getLastKnownLocation(locationManager, getProviderName());
        }
    }

    private static class GpsProvider extends LocationProvider {
        private static GpsProvider instance = null;

        private static GpsProvider getInstance() {
            if (instance == null) {
                synchronized (GpsProvider.class) {
                    if (instance == null) {
                        instance = new GpsProvider();
                    }
                }
            }

            return instance;
        }

        private GpsProvider() {
            super(LocationManager.GPS_PROVIDER);
        }
    }

    private static class NetworkProvider extends LocationProvider {
        private static NetworkProvider instance = null;

        private static NetworkProvider getInstance() {
            if (instance == null) {
                synchronized (NetworkProvider.class) {
                    if (instance == null) {
                        instance = new NetworkProvider();
                    }
                }
            }

            return instance;
        }

        private NetworkProvider() {
            super(LocationManager.NETWORK_PROVIDER);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class PassiveProvider extends LocationProvider {
        private static PassiveProvider instance = null;

        private static PassiveProvider getInstance() {
            if (instance == null) {
                synchronized (PassiveProvider.class) {
                    if (instance == null) {
                        instance = new PassiveProvider();
                    }
                }
            }

            return instance;
        }

        private PassiveProvider() {
            super(LocationManager.PASSIVE_PROVIDER);
        }
    }
}
