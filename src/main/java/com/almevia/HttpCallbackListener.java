/*
 * Receives one HTTP request's outcome: the response text, or an error message.
 */
package com.almevia;

public interface HttpCallbackListener {
  void onFinish(String response);

  void onError(String msg);
}
