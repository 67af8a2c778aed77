/* Stand-in for the vivo union SDK's pay request (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private final String appId;
    private final String cpOrderNo;
    private final String productName;
    private final String productDesc;
    private final String orderAmount;
    private final String openId;

    public VivoPayInfo(String appId, String cpOrderNo, String productName, String productDesc,
                       String orderAmount, String openId) {
        this.appId = appId;
        this.cpOrderNo = cpOrderNo;
        this.productName = productName;
        this.productDesc = productDesc;
        this.orderAmount = orderAmount;
        this.openId = openId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOpenId() {
        return openId;
    }
}
