/*
 * Returns a device id as a UUID string, searching sources in a fixed order: the in-memory cache,
 * SerialStore.loadSerial, SerialStore.getSerial, the Serial preference via SerialProvider, the
 * CollectAppChecker value, and finally a newly generated serial. The first value that parses as a
 * UUID is cached. It is also written back to the SerialStore copies it was missing from, so later
 * calls find it sooner.
 */
package com.belnonia.android.acm.data;

import android.content.Context;

import com.belnonia.android.acm.data.reader.SerialProvider;
import com.belnonia.android.acm.storage.SerialStore;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceIdProvider extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(DeviceIdProvider.class);

  private static DeviceIdProvider instance = null;

  /**
   * Stays null until a valid id is found, then is reused for the life of the singleton.
   */
  private String cachedId = null;

  public static DeviceIdProvider getInstance()
  {
    if (null == instance) {
      synchronized (DeviceIdProvider.class) {
        if (null == instance) {
          instance = new DeviceIdProvider();
        }
      }
    }
    return instance;
  }

  private DeviceIdProvider()
  {

  }

  // Tries each source in turn and copies the first valid id into the other stores.
  public String getDeviceId(Context context)
  {
    String result = null;
    try {

      result = getCachedId();
      if (isValidUuid(result)) {

        return result;
      }

      // SerialStore holds two copies, one read with loadSerial and written with saveSerial, the
      // other read with getSerial and written with setSerial. A hit in one copy fills the other.
      result = SerialStore.getInstance().loadSerial();
      if (isValidUuid(result)) {
        setCachedId(result);
        SerialStore.getInstance().setSerial(context, result);

        return result;
      }

      result = SerialStore.getInstance().getSerial(context);
      if (isValidUuid(result)) {
        setCachedId(result);
        SerialStore.getInstance().saveSerial(result);

        return result;
      }

      result = SerialProvider.getInstance().getSerial(context);
      if (isValidUuid(result)) {
        setCachedId(result);
        SerialStore.getInstance().saveSerial(result);
        SerialStore.getInstance().setSerial(context, result);

        return result;
      }

      result = SerialProvider.getInstance().getCollectSerial(context);
      if (isValidUuid(result)) {
        setCachedId(result);
        SerialStore.getInstance().saveSerial(result);
        SerialStore.getInstance().setSerial(context, result);

        return result;
      }

      // A generated value that fails validation is neither cached nor stored, yet it is still
      // returned below.
      result = SerialStore.getInstance().generateSerial();
      if (isValidUuid(result)) {
        setCachedId(result);
        SerialStore.getInstance().saveSerial(result);
        SerialStore.getInstance().setSerial(context, result);

        return result;
      }

    }
    catch (Exception e) {
      // After a failure, the method returns whatever value was tried last, which may be null or
      // not a valid UUID.
      logger.error(e.getMessage(), e);
    }
    return result;
  }

  private String getCachedId()
  {
    return cachedId;
  }

  private void setCachedId(String cachedId)
  {
    this.cachedId = cachedId;
  }

  /**
   * Valid means non-null and accepted by UUID.fromString. For example, "not-a-uuid" throws
   * IllegalArgumentException and gives false.
   */
  private boolean isValidUuid(String uuid)
  {
    try {
      if (null == uuid)
        return false;
      UUID.fromString(uuid);
      return true;
    }
    catch (IllegalArgumentException e) {
      // not a UUID string
    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return false;
  }

}
