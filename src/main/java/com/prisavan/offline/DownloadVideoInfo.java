/*
 * Holds one recorded-lesson download as a row mapped by the xUtils ORM: source url, the urlid used
 * to find it again, display labels, the save path, and the resume and rename flags for the HTTP
 * request. It also keeps the byte length and percent written while the download runs. The state is
 * kept as the int value of DownloadState and converted on each read and write. Two extra fields
 * keep the time and byte count of the last progress report.
 */
package com.prisavan.offline;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 录播视频下载记录（数据库 videodownload）
 */
@Table(name = "downloadvideoinfo")
public class DownloadVideoInfo {
    /**
     * Generated by the database and set on the object when the manager saves it with
     * saveBindingId.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    /**
     * The manager matches rows by this value, so it is the key for finding an existing download.
     */
    @Column(name = "urlid")
    private String urlid;
    @Column(name = "url")
    private String url;
    @Column(name = "label")
    private String label;
    @Column(name = "categorylabel")
    private String categorylabel;
    @Column(name = "filesavepath")
    private String fileSavePath;
    /**
     * Total bytes as last reported during loading, 0 until the first report.
     */
    @Column(name = "filelength")
    private long fileLength;
    /**
     * Whole percent 0 to 100, set from current * 100 / total and forced to 100 on success.
     */
    @Column(name = "progress")
    private int progress;
    // DownloadState 的值
    @Column(name = "state")
    private int status;
    @Column(name = "autoresume")
    private boolean autoResume;
    @Column(name = "autorename")
    private boolean autoRename;
    // 上次进度回调的时间与已下载字节数，用于计算速度
    private long loadingdata;
    private long currentold;

    public String getUrlid() {
        return urlid;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Unknown stored values come back as STOPPED: 9 gives STOPPED, while 5 gives CANCEL.
     */
    public DownloadState getState() {
        return DownloadState.fromStatus(status);
    }

    public void setState(DownloadState state) {
        this.status = state.value();
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public long getLoadingdata() {
        return loadingdata;
    }

    public void setLoadingdata(long loadingdata) {
        this.loadingdata = loadingdata;
    }

    public long getCurrentold() {
        return currentold;
    }

    public void setCurrentold(long currentold) {
        this.currentold = currentold;
    }
}
