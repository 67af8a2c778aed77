package com.quavedor.impl;

/**
 * 登录: each method takes Unity's JSON string.
 */
public interface ILogin {

    // 登录
    public void login(String param);

    // 退出登录
    public void loginOut(String param);

    // 上报用户信息
    public void setUserMsg(String param);
}
