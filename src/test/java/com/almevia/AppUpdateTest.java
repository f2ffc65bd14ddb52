/*
 * Runs AppUpdate.callUpdate on a real activity and checks the dialogs and actions it leads to. Two
 * tests serve an APK from a local HttpServer on a free port. The prompt shows the size, and its
 * negative button starts a download that ends in an install intent and a finishing activity. A
 * second APK test drops the download partway and checks that the progress dialog is gone. The
 * positive button reports "cancel" to the callback, and a non-APK type shows the open-URL alert.
 * The server field is shared with the @After hook, which stops it.
 */
package com.almevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
  /**
   * JUnit makes a new test instance for each test, so every test gets its own freshly set-up
   * activity.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private HttpServer server;

  @After
  public void stop() {
    // Null when a test never started a server; stop(0) closes it without waiting for open
    // exchanges.
    if (server != null) server.stop(0);
  }

  /**
   * Polls up to 200 times, 50 ms apart, about ten seconds in all. The main looper is idled each
   * round so that dialogs posted from background threads actually appear.
   */
  private AlertDialog waitForAlert() throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
      if (alert != null && alert.isShowing()) return alert;
      Thread.sleep(50);
    }
    throw new AssertionError("no alert");
  }

  @Test
  public void apkUpdateAsksWithSizeThenDownloadsAndInstalls() throws Exception {
    // 5000 bytes / 1024 = 4.8828, which the prompt shows as "4.88KB".
    byte[] apk = new byte[5000];
    // The cast wraps i modulo 256, so the file holds a repeating pattern that the byte-for-byte
    // comparison can check.
    for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/game.apk", ex -> {
      ex.sendResponseHeaders(200, apk.length);
      try (OutputStream os = ex.getResponseBody()) { os.write(apk); }
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";

    new AppUpdate(activity).callUpdate(url, "apk", "", 0, null);
    AlertDialog alert = waitForAlert();
    assertTrue(shadowOf(alert).getMessage().toString().startsWith("新版本大小:4.88KB"));
    // In this flow the negative button starts the download, not a dismissal.
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

    Intent install = null;
    // The download runs off the main thread, so this loop sleeps and idles until an activity start
    // is recorded.
    for (int i = 0; i < 200 && install == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      install = shadowOf(activity).getNextStartedActivity();
    }
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The APK is saved as game.apk in filesDir and handed to the installer as a file-provider
    // content URI.
    assertEquals("content://com.almevia.fileprovider/files/game.apk", install.getData().toString());
    assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "game.apk").toPath()));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void droppedDownloadClosesTheProgressAndShowsTheFailure() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/game.apk", ex -> {
      // A length of 0 makes the server use chunked encoding. The exception after 100 bytes cuts
      // the stream, so the client sees a truncated download.
      ex.sendResponseHeaders(200, 0);
      ex.getResponseBody().write(new byte[100]);
      ex.getResponseBody().flush();
      throw new IOException("connection dropped");
    });
    server.start();
    new AppUpdate(activity).callUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", "apk", "", 0, null);
    waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    AlertDialog alert = waitForAlert();
    // ProgressDialog extends AlertDialog, so the latest alert may still be the progress bar; keep
    // waiting until a different alert replaces it.
    for (int i = 0; i < 100 && alert instanceof ProgressDialog; i++) {
      Thread.sleep(50);
      alert = waitForAlert();
    }
    assertEquals("下载失败", shadowOf(alert).getTitle().toString());
    // Each progress dialog that was ever shown must have been dismissed by the time the failure
    // alert appears.
    for (Dialog shown : ShadowDialog.getShownDialogs()) {
      assertTrue(!(shown instanceof ProgressDialog) || !shown.isShowing());
    }
  }

  @Test
  public void apkUpdateCancelReportsCancel() throws Exception {
    String[] got = new String[1];
    // Nothing listens on port 1, so the size lookup cannot succeed. The prompt still appears with
    // only the "新版本大小:" prefix checked.
    new AppUpdate(activity).callUpdate("http://127.0.0.1:1/game.apk", "app", "", 0, param -> got[0] = param);
    AlertDialog alert = waitForAlert();
    assertTrue(shadowOf(alert).getMessage().toString().startsWith("新版本大小:"));
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("cancel", got[0]);
    assertTrue(!activity.isFinishing());
  }

  @Test
  public void otherTypesShowTheOpenUrlAlert() throws Exception {
    // No looper idling is needed here: for this type, callUpdate shows the alert on the calling
    // thread.
    new AppUpdate(activity).callUpdate("http://127.0.0.1:1/store", "web", "", 1, null);
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("点击确定前往下载更新", shadowOf(alert).getMessage().toString());
    assertTrue(alert.isShowing());
  }
}
