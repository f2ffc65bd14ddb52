/*
 * Sends GET and POST requests, each on a new thread, and reports the body or an error text through
 * an HttpCallbackListener. The listener is therefore called on that worker thread, not the UI
 * thread. changeInputStream reads a whole response into a string for the POST path.
 */
package com.almevia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
  //发送Get请求
  public static void sendGet(final String url, final HttpCallbackListener listener) {
    // Sets a browser-style user agent and 8-second connect and read timeouts before connecting.
    new Thread(new Runnable() {
        public void run() {
            BufferedReader in = null;
            HttpURLConnection connection = null;
            try {
                URL realUrl = new URL(url);
                connection = (HttpURLConnection) realUrl.openConnection();
                //设置通用的请求属性
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                //建立实际的连接
                connection.connect();
                //定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                String result = "";
                // Lines are joined with no separator, so line breaks in the response body are
                // dropped.
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                // The status is checked only after the body is read. HttpURLConnection throws from
                // getInputStream for status 400 and above, so those responses reach onError
                // through the catch block with the exception message rather than as 'HTTP <code>'.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                  listener.onFinish(result);
                } else {
                  listener.onError("HTTP " + connection.getResponseCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // e.getMessage() may be null; formatting it with %s passes the text 'null' to the
                // listener instead.
                listener.onError(String.format("%s",e.getMessage()));
            } finally {
              try {
                if (connection != null) {
                  connection.disconnect();
                }
                if (in != null) {
                  in.close();
                }
              } catch (Exception e2) {
                e2.printStackTrace();
              }
            }
        }
    }).start();
  }

  //发送Post请求
  public static void doPost(final String URL_Verify, final String params, final HttpCallbackListener listener) {
    new Thread(new Runnable() {
        public void run() {
            try {
                URL url = new URL(URL_Verify);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setConnectTimeout(6000);
                http.setReadTimeout(7000);
                //建立输出流，并写入数据
                PrintWriter writer = new PrintWriter(http.getOutputStream());
                writer.print(params);
                writer.flush();
                writer.close();
                // Only a 200 response body is read, and it is decoded as UTF-8; any other code
                // reports 'HTTP <code>'.
                if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                  String result = changeInputStream(http.getInputStream(), "UTF-8");
                  listener.onFinish(result);
                } else {
                  listener.onError("HTTP " + http.getResponseCode());
                }
                http.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(String.format("%s",e.getMessage()));
            }
        }
    }).start();
  }

  /*
   * 将输入流转换成字符串
   *
   * @param inputStream 从网络连接中获取的输入流
   * @return String 将输入流转换成的字符串
   */
  private static String changeInputStream(InputStream inputStream, String encode) throws IOException {
    // Collects all bytes before decoding, so a multi-byte UTF-8 character split across two 1 KB
    // reads is still decoded correctly. The input stream is closed here after reading.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] data = new byte[1024];
    int len = 0;
    String result = "";
    while ((len = inputStream.read(data)) != -1) {
      outputStream.write(data, 0, len);
    }
    result = new String(outputStream.toByteArray(), encode);
    inputStream.close();
    return result;
  }
}
