/*
 * Supplies DeviceIdProvider with two candidate device serials, one from the Serial preference and
 * one from CollectAppChecker. Each getter logs any exception and returns null, and the caller
 * checks that the value is a UUID.
 */
package com.belnonia.android.acm.data.reader;

import android.content.Context;

import com.belnonia.android.acm.data.PreferenceBase;
import com.belnonia.android.acm.detect.service.CollectAppChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SerialProvider extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(SerialProvider.class);

  private static SerialProvider instance = null;

  public static SerialProvider getInstance()
  {
    if (null == instance) {
      synchronized (SerialProvider.class) {
        if (null == instance) {
          instance = new SerialProvider();
        }
      }
    }
    return instance;
  }

  private SerialProvider()
  {
  }

  public String getSerial(Context context)
  {
    String serial = null;
    try {

      // This read passes no default, so a missing key's result depends on
      // PreferenceHelper.getString.
      serial = getString(context, "Serial");

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return serial;
  }

  public String getCollectSerial(Context context)
  {
    String serial = null;
    try {

      serial = CollectAppChecker.getInstance().getCollectSerial(context);

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return serial;
  }

}
