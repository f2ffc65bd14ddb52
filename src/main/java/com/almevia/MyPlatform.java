package com.almevia;

import com.unity3d.player.UnityPlayerActivity;

// 游戏的主 Activity
public class MyPlatform extends UnityPlayerActivity {
  public static void goToRealNameVerify() {
    JediRealNameVerifyHelper.getInstance().goToEntry();
  }
}
