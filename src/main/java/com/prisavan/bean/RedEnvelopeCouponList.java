/*
 * Holds one banner entry of a live room: a type code, ids, titles, prices, order fields and
 * counts. getTimerHintDate turns the endTime text into an hours, minutes and seconds countdown
 * measured against the device clock.
 */
package com.prisavan.bean;

import java.text.SimpleDateFormat;

/**
 * 直播间广告条的一项：redType 1 优惠券，2 定金商品，3 抽奖
 */
public class RedEnvelopeCouponList {
    private int redType;
    private String id;
    private String title;
    private String type;
    private String cutPrice;
    private String rate;
    private String zyOrderState;
    private String commodityId;
    private String orderGuid;
    private String orderId;
    /**
     * The counts are primitive ints with getters only, so they read 0 unless filled by
     * deserialization.
     */
    private int totalNum;
    private int totalDrawCouponCount;
    private int receivingCardinality;
    private int drawCouponCout;
    /**
     * 领取截止时间 yyyy-MM-dd HH:mm:ss
     */
    private String endTime;

    /**
     * 距截止的倒计时 时:分:秒，已截止或无截止时间为 00:00:00
     */
    public String getTimerHintDate() {
        // Starts at 0, so any parse failure, including a null endTime, falls through to 00:00:00.
        long left = 0;
        try {
            // Parses in the device's default time zone, then turns the millisecond gap into whole
            // seconds. SimpleDateFormat keeps mutable parse state, so a new one per call is never
            // shared across threads.
            left = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime() - System.currentTimeMillis()) / 1000;
        } catch (Exception ignored) {
        }
        // A time already past gives a negative gap, which is clamped to 0 here.
        left = Math.max(0, left);
        // Example: 3725 seconds left gives 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, so
        // 01:02:05. Hours are not capped, so 100 hours left prints 100:00:00.
        return String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
    }

    public int getRedType() {
        return redType;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public void setCutPrice(String cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setZyOrderState(String zyOrderState) {
        this.zyOrderState = zyOrderState;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalDrawCouponCount() {
        return totalDrawCouponCount;
    }

    public int getReceivingCardinality() {
        return receivingCardinality;
    }

    public int getDrawCouponCout() {
        return drawCouponCout;
    }
}
