package com.quavedor.impl;

/**
 * 初始化: each method takes Unity's JSON string.
 */
public interface IInit {

    // 初始化
    public void init(String param);

    // 同意隐私协议
    public void agreedPrivacy(String param);
}
