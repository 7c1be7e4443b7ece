package com.prisavan.bean;

import java.io.Serializable;

/**
 * 优惠券详情（/coupon/findConponById）
 */
public class RedCouponDetail implements Serializable {
}
