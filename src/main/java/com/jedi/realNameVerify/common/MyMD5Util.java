/*
 * Delegates to MD5Helper, so both produce the same 32-character lowercase hex digests.
 */
package com.jedi.realNameVerify.common;

import com.almevia.MD5Helper;

public class MyMD5Util {
    // 32位小写MD5，与 MD5Helper 相同
    public static String encode(String text) {
        return MD5Helper.encode(text);
    }
}
