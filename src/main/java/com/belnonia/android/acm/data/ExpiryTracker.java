/*
 * Keeps the usage-terms agreement in UsageTermsStore and works out how long remains before the
 * next check. checkAgreement accepts the stored flag first, then the AgreeInfo preference read by
 * AgreeInfoReader, then the auto-agree flag. Any positive answer is written back into the stored
 * flag. saveAgreement stores the value and reports it to LauncherEventSender, while cacheAgreement
 * only stores it. StateFacade calls calculateRemaining to decide expiry.
 */
package com.belnonia.android.acm.data;

import android.content.Context;

import app.utils.DateUtils;

import com.belnonia.android.acm.data.reader.AgreeInfoReader;
import com.belnonia.android.acm.storage.UsageTermsStore;
import com.belnonia.android.acm.launcher.LauncherEventSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExpiryTracker extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(ExpiryTracker.class);

  private static ExpiryTracker instance = null;

  /**
   * One year in milliseconds: 365 × 86,400,000 = 31,536,000,000. The L suffix keeps the product in
   * long arithmetic, which an int would overflow.
   */
  private long expiryMillis = 365L * 24 * 60 * 60 * 1000;

  public static ExpiryTracker getInstance()
  {
    if (null == instance) {
      synchronized (ExpiryTracker.class) {
        if (null == instance) {
          instance = new ExpiryTracker();
        }
      }
    }
    return instance;
  }

  private ExpiryTracker()
  {
  }

  public boolean checkAgreement(Context context)
  {
    boolean result = false;
    try {

      result = UsageTermsStore.getInstance().isAgreed(context);
      if (result) {
        return result;
      }

      result = AgreeInfoReader.getInstance().isAgreed(context);
      if (result) {
        UsageTermsStore.getInstance().setAgreed(context, true);
        return result;
      }

      // An auto-agree setting counts as agreement and is turned into a stored agreement so the
      // first check succeeds next time.
      if (isCached(context)) {
        cacheAgreement(context, true);
        return true;
      }

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return result;
  }

  public void saveAgreement(Context context, Boolean acceptState)
  {
    try {

      UsageTermsStore.getInstance().setAgreed(context, acceptState);
      // The report is sent only after storing. If storing throws, the report is skipped and the
      // exception is logged.
      LauncherEventSender.getInstance().reportAgreement(context, acceptState);

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  public void cacheAgreement(Context context, Boolean agreed)
  {
    try {

      UsageTermsStore.getInstance().setAgreed(context, agreed);

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  public boolean isCached(Context context)
  {
    return UsageTermsStore.getInstance().isAutoAgree(context);
  }

  public void updateCache(Context context, Boolean autoAgree)
  {
    UsageTermsStore.getInstance().setAutoAgree(context, autoAgree);
  }

  // Time left until the next check, kept within [0, expiryMillis].
  protected long calculateRemaining(Context context, long checkInterval)
  {
    long result = 0;
    try {

      // Clamping the interval first means the result can never exceed one year.
      if (checkInterval > expiryMillis) {
        checkInterval = expiryMillis;
      }

      // A check date of zero or less means no check has been recorded. That yields 0, which
      // StateFacade.isExpired treats as expired.
      long checkDate = UsageTermsStore.getInstance().getLastCheckDate(context);
      if (0 < checkDate) {
        long now = DateUtils.getInstance().getTimeMillis();
        if (checkDate < now) {
          // Example: last check at 1,000, now 5,000, interval 10,000 gives 1,000 - 5,000 + 10,000
          // = 6,000 ms left. A check date at or after now gives the full interval.
          result = checkDate - now + checkInterval;
        }
        else {
          result = checkInterval;
        }
      }
      else {
        result = 0;
      }

      // The value goes negative once more than the interval has passed since the last check.
      if (0 > result) {
        result = 0;
      }

      if (result > expiryMillis) {
        result = expiryMillis;
      }

    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return result;
  }

}
