/*
 * Tracks whether the user has agreed, using an in-memory flag backed by two records in
 * SurveyPanelStore. checkAgreement looks at the flag first, then the file-date record, then the
 * completed record. The first one found true is copied into the flag and into the other record, so
 * all three agree again. agreeWithLauncher and decline write one value to all three places through
 * saveAgreement. agreeWithLauncher then reports the user's gender and birth year through
 * LauncherEventSender.
 */
package com.belnonia.android.acm.data;

import android.content.Context;

import com.belnonia.android.acm.storage.SurveyPanelStore;
import com.belnonia.android.acm.launcher.LauncherEventSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AgreementState extends PreferenceBase
{
  private final Logger logger = LoggerFactory.getLogger(AgreementState.class);

  /**
   * Created lazily by getInstance and shared by every caller for the life of the process.
   */
  private static AgreementState instance = null;

  /**
   * The flag starts false each time the singleton is created, so the first check always goes to
   * the stores.
   */
  private boolean agreed = false;

  private long expiryMillis = 365L * 24 * 60 * 60 * 1000;

  public static AgreementState getInstance()
  {
    if (null == instance) {
      synchronized (AgreementState.class) {
        if (null == instance) {
          instance = new AgreementState();
        }
      }
    }
    return instance;
  }

  private AgreementState()
  {
  }

  public boolean checkAgreement(Context context)
  {
    boolean result = false;
    try {

      result = isCachedAgreed();
      if (result) {
        return result;
      }

      result = SurveyPanelStore.getInstance().hasFileDate();
      if (result) {
        setCachedAgreed(result);
        SurveyPanelStore.getInstance().setCompleted(context, result);
        return result;
      }

      result = SurveyPanelStore.getInstance().hasCompleted(context);
      if (result) {
        setCachedAgreed(result);
        SurveyPanelStore.getInstance().setFileDate(context, result);
        return result;
      }

    }
    catch (Exception e) {
      // A failure is logged rather than thrown. The value returned is false unless a store had
      // already reported true before the failure.
      logger.error(e.getMessage(), e);
    }
    return result;
  }

  /**
   * The agreement is saved before gender and birthYear are reported, so it stays stored even if
   * the report throws.
   */
  public boolean agreeWithLauncher(Context context, int gender, int birthYear)
  {
    boolean result = saveAgreement(context, true);
    LauncherEventSender.getInstance().reportUserInfo(context, gender, birthYear);
    return result;
  }

  public boolean decline(Context context)
  {
    // No exception is caught here, so a store failure propagates; otherwise the result is true.
    saveAgreement(context, false);
    return true;
  }

  private boolean saveAgreement(Context context, boolean acceptState)
  {
    setCachedAgreed(acceptState);
    SurveyPanelStore.getInstance().setFileDate(context, acceptState);
    SurveyPanelStore.getInstance().setCompleted(context, acceptState);
    return acceptState;
  }

  private boolean isCachedAgreed()
  {
    return this.agreed;
  }

  private void setCachedAgreed(boolean agreed)
  {
    this.agreed = agreed;
  }
}
