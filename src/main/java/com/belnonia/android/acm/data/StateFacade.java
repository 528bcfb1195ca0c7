/*
 * Front for the consent-screen settings held in UsageTermsActivityStore. Each getter and setter
 * maps to one store field under a different name: counter to random show days, limit to base
 * colour, timestamp to retry check interval, enabled to request permission, active to data-save
 * whitelist, and token to usage-terms URL. Only expiry is computed, by passing the retry check
 * interval to ExpiryTracker.
 */
package com.belnonia.android.acm.data;

import android.content.Context;

import com.belnonia.android.acm.storage.UsageTermsActivityStore;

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


  public void setCounter(Context context, int days)
  {
    UsageTermsActivityStore.getInstance().setRandomShowDays(context, days);
  }

  public int getCounter(Context context)
  {
    return UsageTermsActivityStore.getInstance().getRandomShowDays(context);
  }

  /**
   * The colour of the consent screen, as an ARGB int.
   */
  public void setLimit(Context context, int color)
  {
    UsageTermsActivityStore.getInstance().setBaseColor(context, color);
  }

  public int getLimit(Context context)
  {
    return UsageTermsActivityStore.getInstance().getBaseColor(context);
  }

  public void setTimestamp(Context context, long interval)
  {
    UsageTermsActivityStore.getInstance().setRetryCheckInterval(context, interval);
  }

  public long getTimestamp(Context context)
  {
    return UsageTermsActivityStore.getInstance().getRetryCheckInterval(context);
  }

  public boolean isExpired(Context context)
  {
    // Expired means no time remains. Because calculateRemaining returns 0 when no check is
    // recorded or a read fails, those cases also count as expired.
    return (0 >= getRemaining(context));
  }

  public long getRemaining(Context context)
  {
    // ExpiryTracker clamps the interval to one year, so an interval of two years still gives at
    // most one year remaining.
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

  public void setToken(Context context, String url)
  {
    UsageTermsActivityStore.getInstance().setUsageTermsUrl(context, url);
  }

  public String getToken(Context context)
  {
    return UsageTermsActivityStore.getInstance().getUsageTermsUrl(context);
  }

}
