/*
 * Holds the list of prizes won, each with a prize name and a time string. Both have getters only
 * and default to null.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 我在本场直播抽中的奖品（/coupon/getPrizeList）
 */
public class MyPrizeBean {
    public static class Prize {
        private String prizeName;
        private String time;

        public String getPrizeName() {
            return prizeName;
        }

        public String getTime() {
            return time;
        }
    }

    private List<Prize> list;

    public List<Prize> getList() {
        return list;
    }
}
