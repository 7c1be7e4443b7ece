/*
 * Shares one lazily created DownloadManager configured with the platform code 5; creation is
 * guarded by the class lock.
 */
package com.prisavan.download;

/**
 * CC 视频（平台 5）的下载管理器，下载与状态同 DownloadManager
 */
public class CcDownloadManager extends DownloadManager {
    private static CcDownloadManager instance;

    private CcDownloadManager() {
        super("5");
    }

    public static synchronized CcDownloadManager getInstance() {
        if (instance == null) {
            instance = new CcDownloadManager();
        }
        return instance;
    }
}
