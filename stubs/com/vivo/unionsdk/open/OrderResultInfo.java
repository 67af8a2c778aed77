/* Stand-in for the vivo union SDK's order result (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String cpOrderNumber;
    private final String transNo;
    private final String productPrice;
    private final String openId;

    OrderResultInfo(String cpOrderNumber, String transNo, String productPrice, String openId) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.productPrice = productPrice;
        this.openId = openId;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductPrice() {
        return productPrice;
    }

    String getOpenId() {
        return openId;
    }
}
