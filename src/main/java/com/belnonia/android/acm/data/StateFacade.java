package com.belnonia.android.acm.data;

import android.content.Context;

import com.belnonia.android.acm.storage.UsageTermsActivityStore;

/**
 * Delegates to UsageTermsActivityStore under different names, e.g. setCounter calls
 * setRandomShowDays and setLimit calls setBaseColor.
 */
public final class StateFacade extends PreferenceBase
{
  private static StateFacade instance = null;

  public static StateFacade getInstance()
  {
    if (null == instance) {
      synchronized (StateFacade.class) {
        if (null == instance) {
          instance = new StateFacade();
        }
      }
    }
    return instance;
  }

  private StateFacade()
  {
  }


  public void setCounter(Context context, int counter)
  {
    UsageTermsActivityStore.getInstance().setRandomShowDays(context, counter);
  }

  public int getCounter(Context context)
  {
    return UsageTermsActivityStore.getInstance().getRandomShowDays(context);
  }

  /**
   * Takes an int, unlike setTimestamp, which takes a long.
   */
  public void setLimit(Context context, int timestamp)
  {
    UsageTermsActivityStore.getInstance().setBaseColor(context, timestamp);
  }

  public int getLimit(Context context)
  {
    return UsageTermsActivityStore.getInstance().getBaseColor(context);
  }

  public void setTimestamp(Context context, long timestamp)
  {
    UsageTermsActivityStore.getInstance().setRetryCheckInterval(context, timestamp);
  }

  /**
   * ExpiryTracker uses this value as the check interval and caps it at one year.
   */
  public long getTimestamp(Context context)
  {
    return UsageTermsActivityStore.getInstance().getRetryCheckInterval(context);
  }

  /**
   * True when no time remains. This includes having no stored last-check date, since
   * calculateRemaining returns 0 then.
   */
  public boolean isExpired(Context context)
  {
    return (0 >= getRemaining(context));
  }

  public long getRemaining(Context context)
  {
    return ExpiryTracker.getInstance().calculateRemaining(context, getTimestamp(context));
  }

  public void setEnabled(Context context, boolean enabled)
  {
    UsageTermsActivityStore.getInstance().setRequestPermission(context, enabled);
  }

  public boolean isEnabled(Context context)
  {
    return UsageTermsActivityStore.getInstance().isRequestPermission(context);
  }

  public void setActive(Context context, boolean active)
  {
    UsageTermsActivityStore.getInstance().setDataSaveWhitelist(context, active);
  }

  public boolean isActive(Context context)
  {
    return UsageTermsActivityStore.getInstance().isDataSaveWhitelist(context);
  }

  public void setToken(Context context, String token)
  {
    UsageTermsActivityStore.getInstance().setUsageTermsUrl(context, token);
  }

  public String getToken(Context context)
  {
    return UsageTermsActivityStore.getInstance().getUsageTermsUrl(context);
  }

}
