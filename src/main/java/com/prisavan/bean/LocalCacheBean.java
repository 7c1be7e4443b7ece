/*
 * Holds the title of one offline cached course; it is Serializable so it can be passed as an
 * intent extra.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 离线缓存的课程
 */
public class LocalCacheBean implements Serializable {
    private String coursetitle;

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }
}
