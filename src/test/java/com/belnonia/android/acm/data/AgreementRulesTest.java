/*
 * Checks where the agreement is recorded and how the records combine. AgreementState,
 * ExpiryTracker and UsageTermsStore work through preferences and files, SurveyPanelStore works
 * through a file date, and StateFacade measures remaining time against the emulated clock.
 * FreshInstall.reset in setUp drops singletons and deletes the serial and panel files. Calling
 * newProcess mid-test proves an answer comes from storage rather than from a cached instance. Time
 * moves only when the main looper is idled.
 */
package com.belnonia.android.acm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import app.lib.shared.core.common.utils.PreferenceHelper;
import app.storage.util.FileUtils;

import com.belnonia.android.acm.FreshInstall;
import com.belnonia.android.acm.config.StoragePaths;
import com.belnonia.android.acm.storage.SurveyPanelStore;
import com.belnonia.android.acm.storage.UsageTermsStore;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementRulesTest {

  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private Context context;

  @Before
  public void setUp() throws Exception
  {
    FreshInstall.reset();
    context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void agreeStoresTheAgreementForANewProcessAndDeclineRevokesIt() throws Exception
  {
    AgreementState.getInstance().agreeWithLauncher(context, 1, 1990);
    ExpiryTracker.getInstance().saveAgreement(context, true);
    // The new instances must find the agreement in storage, not in memory.
    FreshInstall.newProcess();
    assertTrue(AgreementState.getInstance().checkAgreement(context));
    assertTrue(ExpiryTracker.getInstance().checkAgreement(context));

    assertTrue(AgreementState.getInstance().decline(context));
    ExpiryTracker.getInstance().saveAgreement(context, false);
    // After decline and a new process, both readers see the agreement revoked.
    FreshInstall.newProcess();
    assertFalse(AgreementState.getInstance().checkAgreement(context));
    assertFalse(ExpiryTracker.getInstance().checkAgreement(context));
  }

  @Test
  public void autoAgreeCountsAsAgreedAndIsWrittenBack()
  {
    assertFalse(ExpiryTracker.getInstance().checkAgreement(context));
    // Marking the cache as agreed makes the tracker report agreement and writes it back, so
    // UsageTermsStore reports it too.
    ExpiryTracker.getInstance().updateCache(context, true);

    assertTrue(ExpiryTracker.getInstance().checkAgreement(context));
    assertTrue(UsageTermsStore.getInstance().isAgreed(context));
  }

  @Test
  public void agreeInfoCountsOnlyTrueWithExactlyTwoParts()
  {
    // Each text breaks one rule: an empty second part, a false flag, three parts, or a word other
    // than true.
    for (String text : new String[] {"true¶", "false¶2024", "true¶2024¶x", "yes¶2024"}) {
      PreferenceHelper.getInstance().putValue(context, "AgreeInfo", text);
      assertFalse(text, ExpiryTracker.getInstance().checkAgreement(context));
    }

    // The flag matches regardless of case, and a valid AgreeInfo also sets the terms store's
    // agreement.
    PreferenceHelper.getInstance().putValue(context, "AgreeInfo", "TRUE¶2024");
    assertTrue(ExpiryTracker.getInstance().checkAgreement(context));
    assertTrue(UsageTermsStore.getInstance().isAgreed(context));
  }

  @Test
  public void remainingTimeRunsFromTheLastCheckAndIsCappedAtAYear()
  {
    StateFacade.getInstance().setTimestamp(context, 30 * DAY);
    // A timestamp alone, with no agreement saved, counts as expired.
    assertTrue(StateFacade.getInstance().isExpired(context));

    // Saving the agreement starts the count, and from then on the remaining time is the
    // timestamp's 30 days.
    ExpiryTracker.getInstance().saveAgreement(context, true);
    assertEquals(30 * DAY, StateFacade.getInstance().getRemaining(context));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(10));
    // After 10 days, 30 − 10 = 20 days remain.
    assertEquals(20 * DAY, StateFacade.getInstance().getRemaining(context));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(21));
    // After 31 days in all, the count would be −1 day. It stops at 0 instead and the state is
    // expired.
    assertEquals(0, StateFacade.getInstance().getRemaining(context));
    assertTrue(StateFacade.getInstance().isExpired(context));

    StateFacade.getInstance().setTimestamp(context, 800 * DAY);
    ExpiryTracker.getInstance().saveAgreement(context, true);
    // 800 days is cut down to the 365-day cap.
    assertEquals(365 * DAY, StateFacade.getInstance().getRemaining(context));
    assertFalse(StateFacade.getInstance().isExpired(context));
  }

  @Test
  public void thePanelFileDateAloneCountsAndIsCopiedToTheCompletedDate()
  {
    SurveyPanelStore.getInstance().setFileDate(context, true);
    assertTrue(SurveyPanelStore.getInstance().hasFileDate());
    // Only the file date exists so far, and the completed date is not yet set.
    assertFalse(SurveyPanelStore.getInstance().hasCompleted(context));

    // The file date alone is enough for agreement, and the check copies it to the completed date.
    assertTrue(AgreementState.getInstance().checkAgreement(context));
    assertTrue(SurveyPanelStore.getInstance().hasCompleted(context));

    // A file whose text is not a date no longer counts as having one.
    FileUtils.getInstance().writeBytes(new File(StoragePaths.surveyPanelDateFile), "not a date".getBytes());
    assertFalse(SurveyPanelStore.getInstance().hasFileDate());
  }

  @Test
  public void deviceConsentGateNeedsTheStoragePermission()
  {
    assertTrue(DeviceConsentGate.getInstance().isSupported(context));
    // Supported on this SDK, yet access is refused until the storage permission is granted.
    assertFalse(DeviceConsentGate.getInstance().checkAccess(context));

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertTrue(DeviceConsentGate.getInstance().checkAccess(context));
  }
}
