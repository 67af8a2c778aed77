package com.quavedor.impl;

/**
 * 支付: each method takes Unity's JSON string.
 */
public interface IIAP {

    // 是否支持支付
    public void isSupportPay(String param);

    // 购买
    public void buyProduct(String param);

    // 完成订单
    public void completeOrder(String param);

    // 查询订单
    public void queryOrder(String param);
}
