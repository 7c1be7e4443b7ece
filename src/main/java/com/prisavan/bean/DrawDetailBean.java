/*
 * Holds a draw activity's remaining chances, its prize list and the local prize image paths. The
 * object and its nested Prize are Serializable, so the whole object can travel as an intent extra,
 * as DrawActivity reads it.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 抽奖活动（/coupon/getLuckDrawDetail）：drawPower 为剩余抽奖次数，drawurllist 为奖品图片的本地路径
 */
public class DrawDetailBean implements Serializable {
    public static class Prize implements Serializable {
        private String img;

        public String getImg() {
            return img;
        }
    }

    private int drawPower;
    private List<Prize> prizeList;
    private List<String> drawurllist;

    public int getDrawPower() {
        return drawPower;
    }

    public List<Prize> getPrizeList() {
        return prizeList;
    }

    /**
     * The only setter, so the path list is filled in after the other fields are loaded.
     */
    public void setDrawurllist(List<String> drawurllist) {
        this.drawurllist = drawurllist;
    }
}
