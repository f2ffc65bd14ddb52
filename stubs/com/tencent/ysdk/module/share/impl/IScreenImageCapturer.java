/*
 * Stand-in for Tencent YSDK's IScreenImageCapturer (the game's screenshot for a share); not the SDK.
 */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
