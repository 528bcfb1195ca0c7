/*
 * Gathers the device checks the SDK needs behind one singleton, with each method passing straight
 * to a helper. NetworkChecker handles connectivity and app.utils.PermissionChecker handles the
 * WRITE_EXTERNAL_STORAGE grant, the rationale and the Marshmallow level tests. DataSaverHelper
 * reports the data-saver state.
 */
package com.belnonia.android.acm.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import app.device.NetworkChecker;
import device.monitor.DataSaverHelper;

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

  public boolean isNetworkConnected(Context context)
  {
    return NetworkChecker.getInstance().isNetworkConnected(context);
  }

  public boolean hasStoragePermission(Context context)
  {
    // The fully qualified name is needed because this class has the same simple name as
    // app.utils.PermissionChecker.
    return app.utils.PermissionChecker.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * This takes an Activity because Android answers the rationale question per activity, unlike the
   * plain grant check.
   */
  public boolean shouldShowStorageRationale(Activity activity)
  {
    return app.utils.PermissionChecker.getInstance().shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public boolean isMarshmallowOrLater(Context context)
  {
    return app.utils.PermissionChecker.getInstance().isMarshmallowOrLater(context);
  }

  public boolean targetsBelowMarshmallow(Context context)
  {
    return app.utils.PermissionChecker.getInstance().targetsBelowMarshmallow(context);
  }

  public boolean isDataSaverEnabled(Context context)
  {
    return DataSaverHelper.getInstance().isDataSaverEnabled(context);
  }

}
