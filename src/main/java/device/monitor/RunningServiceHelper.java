/*
 * Inspects the activity manager's running tasks and running services. The class-based and
 * package-based filters scan the full service list in order and stop once limit matches are
 * collected. isServiceRunning and getServicePackages are built on these filters with limits of one
 * and Integer.MAX_VALUE. Each method catches exceptions, logs them and returns what it has, so
 * callers get null, an empty or partial list, or false instead of an error.
 */
package device.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Collects current running task details</h1>
 * 
 */
public final class RunningServiceHelper {
    private final Logger log = LoggerFactory.getLogger(RunningServiceHelper.class);
    private static RunningServiceHelper instance = null;

    public static RunningServiceHelper getInstance() {
        if (instance == null) {
            synchronized (RunningServiceHelper.class) {
                if (instance == null) {
                    instance = new RunningServiceHelper();
                }
            }
        }

        return instance;
    }

    // Constructor Methods
    private RunningServiceHelper() {
    }

    /**
     * <h1>Collects current top activity.</h1>
     * <p>This method works on older Android OS.</p>
     */
    @Deprecated
    public ComponentName getTopActivity(final ActivityManager manager) {
        ComponentName component = null;
        try {
            // API 21 and up always yield null here without asking the system; older levels take
            // the single most recent task.
            component = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? null : fetchTopActivity(manager);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return component;
    }

    @Deprecated
    private ComponentName fetchTopActivity(final ActivityManager manager) {
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        // An empty task list makes get(0) throw, which getTopActivity catches and turns into null.
        return runningTasks.get(0).topActivity;
    }

    public List<ActivityManager.RunningServiceInfo> getRunningServicesByClass(final ActivityManager manager,
                                                                              final String className, final int limit) {
        List<ActivityManager.RunningServiceInfo> filteredServices = new ArrayList<>();

        try {
            // Integer.MAX_VALUE asks for every running service, so the limit is applied by this
            // loop rather than by the system.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < runningServices.size(); i++) {
                ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);
                // The class name comparison ignores case and ignores the package, so same-named
                // service classes from different packages all match.
                if (runningServiceInfo.service.getClassName().equalsIgnoreCase(className)) {
                    filteredServices.add(runningServiceInfo);
                    // The check runs right after each add, so a limit of 0 or below never matches
                    // and every matching service is returned. With limit 2 and five matches, the
                    // loop stops after the second.
                    if (filteredServices.size() == limit)
                        break;
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return filteredServices;
    }

    public List<ActivityManager.RunningServiceInfo> getRunningServicesByPackage(final ActivityManager manager,
                                                                                final String className, final String packageName, final int limit) {
        // Without a package the call falls back to the class-only filter.
        if (packageName == null)
            return getRunningServicesByClass(manager, className, limit);

        List<ActivityManager.RunningServiceInfo> filteredServices = new ArrayList<>();

        try {
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < runningServices.size(); i++) {
                ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);
                // Package names must match exactly, while class names still ignore case.
                if (packageName.equals(runningServiceInfo.service.getPackageName())
                        && className.equalsIgnoreCase(runningServiceInfo.service.getClassName())) {
                    filteredServices.add(runningServiceInfo);
                    if (filteredServices.size() == limit)
                        break;
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return filteredServices;
    }

    public boolean isServiceRunning(final ActivityManager manager, final String className, final String packageName) {
        boolean serviceRunning = false;
        try {
            List<ActivityManager.RunningServiceInfo> runningServices = packageName == null ? getRunningServicesByClass(manager,
                    className, 1) : getRunningServicesByPackage(manager, className, packageName, 1);
            // Both filters always return a list, never null, so this reduces to whether at least
            // one match was found.
            serviceRunning = runningServices != null && runningServices.size() > 0;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return serviceRunning;
    }

    public List<String> getServicePackages(final ActivityManager manager, final String serviceClass) {
        List<String> packageNames = new ArrayList<>();
        try {
            // The limit of Integer.MAX_VALUE collects every match, giving one entry per matching
            // running service, so a package name can repeat if it appears in more than one match.
            List<ActivityManager.RunningServiceInfo> services = getRunningServicesByClass(manager, serviceClass, Integer.MAX_VALUE);
            for (int i = 0; i < services.size(); i++) {
                packageNames.add(services.get(i).service.getPackageName());
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return packageNames;
    }
}
