/*
 * Checks for and installs an app update from a URL, showing its dialogs on the activity's UI
 * thread. callUpdate first deletes any earlier download, then stores the URL, type, force flag and
 * callback in fields. For an APK type it asks the user on a worker thread whether to download; for
 * any other type it offers to open the URL externally and exit. Accepting the download streams the
 * file into the app's files directory while a progress dialog tracks the bytes, and a complete
 * file is passed to the package installer through an intent. The dialog and download threads read
 * the fields that callUpdate sets, so callUpdate must run before any of them.
 */
package com.almevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class AppUpdate {
  private Activity mActivity;
  private MyCallback mCallback;
  /**
   * Created on first use by showProgressBar and shared with the download thread, which sets its
   * maximum and advances it by the size of each chunk read.
   */
  private ProgressDialog mProgressBar;
  private final static String sDownloadTitle = "下载新版本";
  private final static String sDownloadContent = "请稍候，正在努力下载中...";
  private final static String sDownloadFailTitle = "下载失败";
  private final static String sDownloadFailContent = "请检查你的网络~";
  private final static String sFileName = "/game.apk";
  private final static String sYesText = "确定";
  private final static String sNoText = "取消";
  private final static String sTitle = "发现新版本";
  /**
   * Filled with the readable file size first and the network type second, for example '12.50MB'
   * and 'wifi'.
   */
  private final static String sContent = "新版本大小:%s，当前为%s环境，是否更新？";
  private final static String sContent1 = "点击确定前往下载更新";
  private String mUrl;
  private String mType;
  private String mDesc;
  /**
   * Any value above zero makes the decline button of the download prompt finish the activity and
   * end the process.
   */
  private int mForceUpdate;

  public AppUpdate(Activity activity) {
    mActivity = activity;
    mProgressBar = null;
    // On API levels above Gingerbread, permits all operations under StrictMode for the calling
    // thread, so disk or network calls made on it are not flagged or penalised.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }
  }

  // 更新apk
  public void callUpdate(String url, String type, String desc, int forceUpdate, MyCallback callback) {
    // 删除之前已下载的文件
    delDownloadFile();
    // 初始化
    mUrl = url;
    mDesc = desc;
    mForceUpdate = forceUpdate;
    mCallback = callback;
    mType = type;
    // Types 'app' and 'apk' take the in-app download path on a new thread, because downLoadApp
    // first blocks on a network request for the file size. Any other type shows a one-button
    // dialog whose confirm opens mUrl outside the app. A null type throws a NullPointerException
    // here.
    if(mType.equals("app") || mType.equals("apk")) {
      new Thread() {
          @Override
          public void run() {
              downLoadApp();
          }
      }.start();
    } else {
        showAlert(sTitle, sContent1, sYesText, new MyCallback() {
              public void onCallback(final String param) {
                openUrl(mUrl);
                // Finishing the activity and then calling System.exit ends the whole process right
                // after the external viewer is launched.
                mActivity.finish();
                System.exit(0);
            }
        });
    }
  }

  /**
   * Hands the URL to whichever activity handles ACTION_VIEW for it, usually a browser for http
   * links; startActivity throws if no activity matches.
   */
  private void openUrl(String url){
      Intent www = new Intent(Intent.ACTION_VIEW);
      www.setData(Uri.parse(url));

    mActivity.startActivity(www);
  }

  /**
   * Runs off the UI thread: getAppSize connects to mUrl before the prompt text is built, and
   * showAlertYesNo then posts the dialog to the UI thread. Declining reports 'cancel' to the
   * caller's callback, and accepting starts downloadFile.
   */
  private void downLoadApp() {
    // 显示更新提示页面
    showAlertYesNo(sTitle, String.format(sContent, getAppSize(mUrl), getWifiState(mActivity)), sNoText, sYesText, new MyCallback() {
        public void onCallback(final String param) {
          // 如果有退出方法
          if (mCallback != null) {
            // 输出退出
            mCallback.onCallback("cancel");
          }
        }
    }, new MyCallback() {
        public void onCallback(final String param) {
        // 如果可更新
          downloadFile();
      }
    });
  }

  /**
   * Returns 'no' when there is no active network, 'wifi' for Wi-Fi, and '2G/3G' for every other
   * connection type, including ethernet.
   */
  private String getWifiState(Activity activity) {
    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    String netType = null;
    if (activeNetInfo == null) {
        netType = "no";
        return netType;
    }
    int nType = activeNetInfo.getType();
    if (nType == ConnectivityManager.TYPE_WIFI) {
        netType = "wifi";
    } else {
        netType = "2G/3G";
    }
    return netType;
  }

  // 删除已下载的文件
  public void delDownloadFile() {
    // Removes game.apk from the files directory if it exists, so a file left by an earlier call is
    // not kept.
    String savePath = getFilePath();
    File file = new File(savePath);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Opens a connection only to read the Content-Length header. getContentLength gives -1 when the
   * length is unknown, which is shown as '-1B'. Sizes are scaled by 1024: for example, 5,242,880
   * bytes gives 5242880 / 1048576 = '5.00MB'. Lengths of 1 GiB or more match no branch and return
   * null.
   */
  private String getAppSize(String url) {
    URL nurl;
    HttpURLConnection con = null;
    int nFileLength = 0;
    String fileSize = null;
    try {
      nurl = new URL(url);
      con = (HttpURLConnection) nurl.openConnection();
      nFileLength = con.getContentLength();
      con.disconnect();
      if (nFileLength < 1024) {
        fileSize = String.valueOf(nFileLength) + "B";
      }
      else if (nFileLength < 1048576) {
        fileSize = String.format("%.2fKB", (double) nFileLength / 1024);
      }
      else if (nFileLength < 1073741824) {
        fileSize = String.format("%.2fMB", (double) nFileLength / 1048576);
      }
    } catch (MalformedURLException e) {
      showAlert("Error", e.getMessage(), "OK", null);
      fileSize = "unknown";
    } catch (IOException e) {
      e.printStackTrace();
      fileSize = "unknown";
    }
    return fileSize;
  }

  //弹出Alert提示框 - YesNo
  private void showAlertYesNo(final String title, final String msg, final String noText, final String yesText, final MyCallback no, final MyCallback yes) {
    mActivity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setTitle(title)
             .setCancelable(false)
             .setMessage(msg)
             .setPositiveButton(noText, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // 回调退出
                    no.onCallback(null);
                    // 如果是强制更新
                    if(mForceUpdate > 0){
                      // 结束进程
                      mActivity.finish();
                      System.exit(0);
                    }
                  }
               })
             .setNegativeButton(yesText, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // 回调确定
                    yes.onCallback(null);
                  }
               });
        AlertDialog go = alert.create();
        go.show();
      }
    });
  }

  //弹出Alert提示框
  private void showAlert(final String title, final String msg, final String noText, final MyCallback callback) {
    // Posts a single-button dialog that cannot be cancelled to the UI thread. The callback may be
    // null, in which case the button only dismisses the dialog.
    mActivity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setTitle(title)
             .setMessage(msg)
             .setCancelable(false)
             .setPositiveButton(noText, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                   // 如果有回调方法
                   if(callback != null){
                     callback.onCallback(null);
                   }
                 }
             });
        AlertDialog go = alert.create();
        go.show();
      }
    });
  }

  //显示进度条
  private void showProgressBar() {
    // Only the first call builds and shows the dialog. It uses a horizontal, determinate style so
    // that the download thread can drive it with byte counts.
    if(mProgressBar == null) {
      mProgressBar = new ProgressDialog(mActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
      mProgressBar.setTitle(sDownloadTitle);
      mProgressBar.setMessage(sDownloadContent);
      mProgressBar.setIndeterminate(false);
      mProgressBar.setCancelable(false);
      mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      mProgressBar.show();
    }
  }

  //隐藏进度条
  private void hideProgressBar() {
    mProgressBar.cancel();
  }

  private String getFilePath() {
    // The APK is kept in the app's private files directory; delDownloadFile, downloadFile and
    // update all rely on this same path.
    return mActivity.getFilesDir().getAbsolutePath()+sFileName;
  }

  private void downloadFile() {

    // downloadFile is called from the dialog's click handler, so the progress dialog is created on
    // the UI thread before the transfer moves to a new thread.
    showProgressBar();
    new Thread() {
      public void run() {
        FileOutputStream output = null;
        InputStream in = null;
        HttpURLConnection con = null;
        try {
          URL url = new URL(mUrl);
          con = (HttpURLConnection) url.openConnection();
          con.setRequestMethod("GET");
          con.setConnectTimeout(7000);
          con.setReadTimeout(10000);
          // getContentLength returns an int, or -1 when the server sends no length; this value
          // becomes both the progress maximum and the target for a complete download.
          long nFileLength = con.getContentLength();
          long nTotal = 0;
          in = con.getInputStream();
          if (in != null) {
            //保存下载文件
            File file = new File(getFilePath());
            output = new FileOutputStream(file);
            mProgressBar.setMax((int) nFileLength);
            // Total size in MiB for the progress label; for example, 3,145,728 bytes gives 3.00.
            float fSize = ((float) nFileLength * 1.0f / (1024.0f * 1024.0f));
            byte[] b = new byte[2048];
            int len;
            // Reads 2 KB chunks until the end of the stream, writes each one and advances the
            // dialog by the bytes read. The label shows downloaded over total MiB, such as
            // '1.50M/3.00M'.
            while ((len = in.read(b)) != -1) {
              output.write(b, 0, len);
              //更新下载进度
              mProgressBar.incrementProgressBy(len);
              nTotal += len;
              String processNumberFormat = String.format("%.2fM/%.2fM", (float) nTotal * 1.0f / (1024.0f * 1024.0f), fSize);
              mProgressBar.setProgressNumberFormat(processNumberFormat);
            }
          }
          output.flush();
          if (output != null) {
            output.close();
          }
          // The installer is started only if at least the announced length arrived; with an
          // unknown length of -1, any download passes. A shorter transfer cancels the progress
          // dialog and shows the failure alert.
          if(nTotal >= nFileLength) {
            //更新APK
            update();
          }
          else {
            mProgressBar.cancel();
            showAlert(sDownloadFailTitle, sDownloadFailContent, sYesText, null);
          }
          if (con != null) {
            con.disconnect();
          }
        }
        catch (ClientProtocolException e) {
          e.printStackTrace();
          if (con != null) {
            con.disconnect();
          }
        }
        catch (IOException e) {
          // Connection, read and write failures, including timeouts, cancel the progress dialog
          // and show the network failure alert.
          e.printStackTrace();
          if (con != null) {
            con.disconnect();
          }
          mProgressBar.cancel();
          showAlert(sDownloadFailTitle, sDownloadFailContent, sYesText, null);
        }
        finally {
          if (con != null) {
            con.disconnect();
          }
          try {
            if (output != null) {
              output.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }.start();
  }

  /**
   * Runs on the UI thread. It makes the file world-readable with chmod 644, then opens a viewer
   * for the APK MIME type. From Android N on, file URIs cannot be shared with other apps, so a
   * content URI is taken from the FileProvider with authority '<package>.fileprovider' and read
   * permission is granted. Older versions pass the file URI directly. Afterwards the progress
   * dialog is cancelled and the activity is finished; any exception is only logged.
   */
  private void update() {
    mActivity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          String command = "chmod 644 " + getFilePath();
          Runtime.getRuntime().exec(command);
          Intent intent = new Intent();

          intent.setAction(Intent.ACTION_VIEW);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File(getFilePath()));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
          } else {
            intent.setDataAndType(Uri.fromFile(new File(getFilePath())), "application/vnd.android.package-archive");
          }

          mActivity.startActivity(intent);
          mProgressBar.cancel();
          mActivity.finish();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Looks the package up through PackageManager and returns its name. It returns an empty string
   * if the lookup fails or the name is empty. The result forms the FileProvider authority in
   * update.
   */
  public String getPackageName() {
    String packageName = "";
    try {
      packageName = mActivity.getBaseContext().getPackageManager().getPackageInfo(mActivity.getBaseContext().getPackageName(), 0).packageName;
      if (packageName != null && packageName.length() > 0) {
        return packageName;
      }
      return "";
    }
    catch (Exception e) {
      return packageName;
    }
  }

}
