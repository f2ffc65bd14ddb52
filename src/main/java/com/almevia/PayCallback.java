package com.almevia;

// doPayQuery 的回调参数
public interface PayCallback {
}
