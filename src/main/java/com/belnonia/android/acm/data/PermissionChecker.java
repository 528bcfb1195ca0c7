package com.belnonia.android.acm.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import app.device.NetworkChecker;
import device.monitor.DataSaverHelper;

/**
 * Shares its simple name with the utils PermissionChecker, so calls to that class spell out its
 * full name.
 */
public final class PermissionChecker extends PreferenceBase
{
  private static PermissionChecker instance = null;

  public static PermissionChecker getInstance()
  {
    if (null == instance) {
      synchronized (PermissionChecker.class) {
        if (null == instance) {
          instance = new PermissionChecker();
        }
      }
    }
    return instance;
  }

  private PermissionChecker()
  {
  }

  /**
   * True when NetworkChecker reports a connection. No permission is consulted.
   */
  public boolean isAuthorized(Context context)
  {
    return NetworkChecker.getInstance().isNetworkConnected(context);
  }

  public boolean hasStoragePermission(Context context)
  {
    return app.utils.PermissionChecker.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * The overload is chosen by the argument's compile-time type. An Activity gets the storage
   * shouldShowRationale answer, and a Context gets the grant check above.
   */
  public boolean hasStoragePermission(Activity activity)
  {
    return app.utils.PermissionChecker.getInstance().shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public boolean checkPermissions(Context context)
  {
    return app.utils.PermissionChecker.getInstance().isMarshmallowOrLater(context);
  }

  public boolean isPermitted(Context context)
  {
    return app.utils.PermissionChecker.getInstance().targetsBelowMarshmallow(context);
  }

  /**
   * The result is DataSaverHelper's data-saver state.
   */
  public boolean isSupportedDevice(Context context)
  {
    return DataSaverHelper.getInstance().isDataSaverEnabled(context);
  }

}
