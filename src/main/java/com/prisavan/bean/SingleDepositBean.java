/*
 * Holds a deposit product's id, order state, order GUID and commodity id; it is Serializable so
 * SingleDepositActivity can receive it as an intent extra.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 定金活动商品（/commodity/getZYActivityCommodity）；zyOrderState：-1 未下单，0、1 待支付，2 已支付
 */
public class SingleDepositBean implements Serializable {
    private String id;
    /**
     * Kept as a string, so state checks must compare text such as -1 rather than integers.
     */
    private String zyOrderState;
    private String orderGuid;
    private String commodityId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZyOrderState() {
        return zyOrderState;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getCommodityId() {
        return commodityId;
    }
}
