/*
 * Checks how DeviceIdProvider picks the device id. A well-formed serial published by another
 * installed collector is adopted and written to both the serial file and the SerialStore
 * preference. Stored values are ranked: files first, then the preference, then the legacy "Serial"
 * preference. With no usable source a fresh UUID is made. FreshInstall.reset() wipes earlier state
 * before each test, and FreshInstall.newProcess() shows a value was persisted rather than only
 * held in memory, because the same id must come back afterwards.
 */
package com.belnonia.android.acm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import app.lib.shared.core.common.utils.PreferenceHelper;
import app.storage.util.FileUtils;

import com.belnonia.android.acm.FreshInstall;
import com.belnonia.android.acm.OtherApps;
import com.belnonia.android.acm.config.StoragePaths;
import com.belnonia.android.acm.storage.SerialStore;

import java.io.File;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest
{
  /**
   * Must parse as a UUID; a collector serial that does not is skipped, as
   * aMalformedSerialIsPassedOver shows.
   */
  private final String collectorSerial = "123e4567-e89b-12d3-a456-426614174000";

  private Context context;

  @Before
  public void setUp() throws Exception
  {
    FreshInstall.reset();
    context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void adoptsAnotherCollectorsSerialAndCopiesItIntoEveryStore() throws Exception
  {
    OtherApps.installCollector(context);
    OtherApps.setCollectorSerial(context, collectorSerial);

    assertEquals(collectorSerial, DeviceIdProvider.getInstance().getDeviceId(context));
    // trim() lets the file content match even with surrounding whitespace such as a trailing
    // newline.
    assertEquals(collectorSerial, FileUtils.getInstance().readString(new File(StoragePaths.serialDatFile)).trim());
    assertEquals(collectorSerial, SerialStore.getInstance().getSerial(context));

    // The serialDatFile copy is deleted and memory is dropped, yet loadSerial must still return
    // the serial, so it reads at least one other file copy. getDeviceId then gives the same answer
    // from the stores that remain.
    new File(StoragePaths.serialDatFile).delete();
    FreshInstall.newProcess();
    assertEquals(collectorSerial, SerialStore.getInstance().loadSerial());
    assertEquals(collectorSerial, DeviceIdProvider.getInstance().getDeviceId(context));
  }

  @Test
  public void withNoSourceANewUuidIsMadeAndKept() throws Exception
  {
    String id = DeviceIdProvider.getInstance().getDeviceId(context);
    // UUID.fromString throws IllegalArgumentException for a malformed string, so this call is the
    // format check.
    UUID.fromString(id);

    FreshInstall.newProcess();
    assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(context));
  }

  @Test
  public void theFilesComeFirstThenThePreferenceThenTheLegacySerial() throws Exception
  {
    String file = UUID.randomUUID().toString();
    String preference = UUID.randomUUID().toString();
    String legacy = UUID.randomUUID().toString();
    OtherApps.installCollector(context);
    OtherApps.setCollectorSerial(context, collectorSerial);
    PreferenceHelper.getInstance().putValue(context, "Serial", legacy);

    SerialStore.getInstance().saveSerial(file);
    SerialStore.getInstance().setSerial(context, preference);
    // All stored sources are set at once and the file value wins. getSerial then returns it too,
    // so the winner overwrites the preference, which held a different value.
    assertEquals(file, DeviceIdProvider.getInstance().getDeviceId(context));
    assertEquals(file, SerialStore.getInstance().getSerial(context));

    FreshInstall.reset();
    SerialStore.getInstance().setSerial(context, preference);
    assertEquals(preference, DeviceIdProvider.getInstance().getDeviceId(context));

    FreshInstall.reset();
    // An empty preference leaves no preference serial to use, so the legacy "Serial" value put
    // before the first reset is expected.
    SerialStore.getInstance().setSerial(context, "");
    assertEquals(legacy, DeviceIdProvider.getInstance().getDeviceId(context));
  }

  @Test
  public void aMalformedSerialIsPassedOver() throws Exception
  {
    OtherApps.installCollector(context);
    OtherApps.setCollectorSerial(context, "not-a-uuid");

    String id = DeviceIdProvider.getInstance().getDeviceId(context);
    // Besides differing from the rejected value, the replacement must itself parse as a UUID.
    assertNotEquals("not-a-uuid", id);
    UUID.fromString(id);
  }
}
