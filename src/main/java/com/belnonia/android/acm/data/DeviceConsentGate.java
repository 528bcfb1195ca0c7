/*
 * Decides whether the SDK may run on this device. checkAccess needs API level 9 (Gingerbread) or
 * higher and the storage write permission. isSupported checks only the API level and ignores its
 * context.
 */
package com.belnonia.android.acm.data;

import android.content.Context;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceConsentGate extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(DeviceConsentGate.class);

  private static DeviceConsentGate instance = null;

  public static DeviceConsentGate getInstance()
  {
    if (null == instance) {
      synchronized (DeviceConsentGate.class) {
        if (null == instance) {
          instance = new DeviceConsentGate();
        }
      }
    }
    return instance;
  }

  private DeviceConsentGate()
  {
  }

  public boolean checkAccess(Context context)
  {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
      logger.warn("ACM : Unsupported device");
      return false;
    }

    // The permission test goes through PermissionChecker, which asks for WRITE_EXTERNAL_STORAGE.
    if (!PermissionChecker.getInstance().hasStoragePermission(context)) {
      logger.warn("ACM : Permission denied");
      return false;
    }

    return true;
  }

  public boolean isSupported(Context context)
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
      logger.warn("ACM : Unsupported device");
      return false;
    }

    return true;
  }

}
