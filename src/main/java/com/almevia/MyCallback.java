/*
 * A one-method callback that hands over a single string.
 */
package com.almevia;

public interface MyCallback {
  void onCallback(String param);
}
