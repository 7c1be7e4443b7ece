/*
 * Holds only the nested ListBean, whose title can be read but has no setter.
 */
package com.prisavan.bean;

/**
 * 已购分类
 */
public class BuyedCategory {
    public static class ListBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
