/*
 * Reads the agreement from the AgreeInfo preference, a string of two fields separated by the ¶
 * character whose first field holds the agreed flag.
 */
package com.belnonia.android.acm.data.reader;

import android.content.Context;

import com.belnonia.android.acm.data.PreferenceBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AgreeInfoReader extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(AgreeInfoReader.class);

  private static AgreeInfoReader instance = null;

  public static AgreeInfoReader getInstance()
  {
    if (null == instance) {
      synchronized (AgreeInfoReader.class) {
        if (null == instance) {
          instance = new AgreeInfoReader();
        }
      }
    }
    return instance;
  }

  private AgreeInfoReader()
  {
  }

  public boolean isAgreed(Context context)
  {
    boolean result = false;
    try {

      String state = readAgreeInfo(context);
      if (null == state) {
        return result;
      }

      // Anything but exactly two fields counts as not agreed. For example, "true¶x" and "TRUE¶x"
      // give true, but "true¶" gives false because split drops the trailing empty field.
      String[] parts = state.split("¶");
      if (2 != parts.length) {
        return result;
      }

      result = "true".equalsIgnoreCase(parts[0]);

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return result;
  }

  private String readAgreeInfo(Context context)
  {
    // The value is read through the application context with a null default, which isAgreed treats
    // as not agreed.
    return getStringOr(context.getApplicationContext(), "AgreeInfo", null);
  }

}
