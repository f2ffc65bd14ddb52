/*
 * Checks AppUtils against a Robolectric activity. The device UUID is derived from ANDROID_ID,
 * stored in LocalStorage and returned from then on. Version and meta-data values come from the
 * test manifest. Clipboard text is delivered through a callback that runs on the main looper.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void deviceUuidIsTheMd5OfAndroidIdAndIsKept() {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    String uuid = AppUtils.getDeviceUUID(activity);
    // An MD5 hex digest is always 32 characters, which the next line confirms.
    assertEquals(MD5Helper.encode("a1b2c3"), uuid);
    assertEquals(32, uuid.length());
    assertEquals(uuid, LocalStorage.getString(activity, "device_uuid"));
    // Changing ANDROID_ID afterwards has no effect: getDeviceIMEI returns the UUID already stored
    // under "device_uuid".
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
    assertEquals(uuid, AppUtils.getDeviceIMEI(activity));
  }

  @Test
  public void readsPackageManifestAndClipboard() {
    assertEquals("1.0", AppUtils.getAppVersionName(activity));
    assertEquals("1", AppUtils.getAppVersionCode(activity));
    assertEquals("http://127.0.0.1:18600/verify", AppUtils.getMetaData(activity, "JEDI_VERIFY_URL"));
    assertEquals("0", AppUtils.getMetaDataObject(activity, "IS_OPEN_DEBUG_ICON"));
    // A key missing from the manifest yields an empty string, not null.
    assertEquals("", AppUtils.getMetaDataObject(activity, "NOT_DECLARED"));
    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    final String[] got = new String[1];
    AppUtils.getClipText(activity, param -> got[0] = param);
    // The clipboard callback is posted to the main looper, so it runs only after idling. An empty
    // clipboard reports "".
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", got[0]);
    cm.setPrimaryClip(ClipData.newPlainText("l", "copied text"));
    AppUtils.getClipText(activity, param -> got[0] = param);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("copied text", got[0]);
  }
}
