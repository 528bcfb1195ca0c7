package app.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to check application permissions.
 */
public final class PermissionChecker {
	/**
	 * {@link Logger}
	 */
	private final Logger logger = LoggerFactory.getLogger(PermissionChecker.class);
	
	/**
	 * Singleton
	 */
	private static PermissionChecker instance;
	
	/**
	 * Returns singleton PermissionChecker instance.
	 * @return {@link PermissionChecker} instance.
	 */
	public static PermissionChecker getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(PermissionChecker.class) {
				if (instance == null) {
					instance = new PermissionChecker();
				}
			}
		}
		return instance;
	}
	
	/**
	 * private Constructor
	 */
	private PermissionChecker() {
		
	}
	
	/**
	 * Determines if the running device is on or after Android M.
	 * @param context {@link Context}
	 * @return true if on or after Android M.
	 */
	public boolean isMarshmallowOrLater(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Determines if the application target is set below Android M.
	 * @param context {@link Context}
	 * @return true if target Api level is below M.
	 */
	public boolean targetsBelowMarshmallow(Context context) {
		// The target SDK decides the permission model. Below M the manifest grant stands, and a
		// user revocation is visible only through app ops.
		if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Convenience method to check if the given permission is granted to the running application.
	 * @param context {@link Context}
	 * @param permission A permission to detect
	 * @return true if {@code permission} is granted.
	 */
	public boolean hasPermission(Context context, String permission) {
		if (checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	
	/**
	 * Convenience method to check whether a permission is granted for the running application.
	 * 
	 * @param context {@link Context}
	 * @param permission to check.
	 * @return Return {@code PackageManager#PERMISSION_GRANTED} if the named permission is currently
	 *         granted for the calling application; else return {@code PackageManager#PERMISSION_DENIED}.
	 */
	public int checkPermission(Context context, String permission) {
		// Before M, install-time grants are final, so the plain check is the whole answer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return context.checkPermission(permission, Process.myPid(), Process.myUid());
		} else {
			if (targetsBelowMarshmallow(context)) {
				// For legacy-target apps this check keeps reporting granted after a user
				// revocation. It only rules out permissions that were never granted, so app ops
				// are checked next.
				if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
					return PackageManager.PERMISSION_DENIED;
				}

				// permissionToOp returns null for permissions that have no app op, so those keep
				// the granted result of the check above.
				String op = AppOpsManager.permissionToOp(permission);
				if (op == null) {
					// it's normal permission, permission granted
					return PackageManager.PERMISSION_GRANTED;
				}

				// Only the value of MODE_ALLOWED means permission is granted and the rest are to be considered denied.  
				int result = SystemServices.getInstance().getAppOpsManager(context).noteProxyOp(op, context.getPackageName());
				// noteProxyOp also records the access against the package. MODE_IGNORED,
				// MODE_ERRORED and MODE_DEFAULT all count as denied.
				if (result == AppOpsManager.MODE_ALLOWED) {
					return PackageManager.PERMISSION_GRANTED;
				} else {
					return PackageManager.PERMISSION_DENIED;
				}
			} else {
				// Targets M or later: use the runtime permission check.
				return context.checkSelfPermission(permission);
			}
		}
	}
	
	/**
	 * Before M this is always false. For every legacy-target app it is always true, because the
	 * runtime rationale API does not apply to them.
	 */
	public boolean shouldShowRationale(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		} else {
			if (targetsBelowMarshmallow(activity)) {
				return true;
			} else {
				return activity.shouldShowRequestPermissionRationale(permission);
			}
		}
	}

	/**
	 * Request permission.
	 * @param activity {@link Activity}
	 * @param permission permission to request.
	 * @param permissionRequestId permission request id.
	 * @return true if the permission request was sent.
	 */
	public boolean requestPermission(Activity activity, String permission, int permissionRequestId) {
		// Returns true only when a runtime request was actually sent. False covers pre-M, already
		// granted, legacy target and rationale-due, and the result does not say which.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		} else {
			if (hasPermission(activity, permission)) {
				return false;
			} else {
				if (targetsBelowMarshmallow(activity)) {
					// target api level below marshmallow, just return false
					return false;
				}
				
				// When a rationale is due, no request is sent. The caller must show the
				// explanation and then call again.
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					// an explanation should be shown first
					return false;
				} else {
					// do not need explanation, just request permission  
					activity.requestPermissions(new String[] {permission}, permissionRequestId);
					// The outcome arrives later in the Activity's onRequestPermissionsResult,
					// tagged with permissionRequestId.
					return true;
				}
			}
		}
	}
}
