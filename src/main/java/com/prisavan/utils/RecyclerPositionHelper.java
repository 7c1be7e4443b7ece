/*
 * Casts the RecyclerView's layout manager to LinearLayoutManager once, at creation. A layout
 * manager set later is not seen, and a non-linear one throws ClassCastException in from. With no
 * layout manager, both finders return -1.
 */
package com.prisavan.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表中可见项的位置（没有可见项时为 -1）
 */
public class RecyclerPositionHelper {
    private final LinearLayoutManager layoutManager;

    private RecyclerPositionHelper(RecyclerView recyclerView) {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public static RecyclerPositionHelper from(RecyclerView recyclerView) {
        return new RecyclerPositionHelper(recyclerView);
    }

    public int findFirstVisible() {
        return layoutManager == null ? -1 : layoutManager.findFirstVisibleItemPosition();
    }

    public int findLastVisible() {
        return layoutManager == null ? -1 : layoutManager.findLastVisibleItemPosition();
    }
}
