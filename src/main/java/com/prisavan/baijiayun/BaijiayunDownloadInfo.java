/*
 * Maps one video download row to the baijiayundownloadinfo table through xUtils annotations, with
 * plain accessors for the stored columns.
 */
package com.prisavan.baijiayun;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 百家云视频下载记录（数据库 baijiayundownload）；state 为百家云任务状态值
 */
@Table(name = "baijiayundownloadinfo")
public class BaijiayunDownloadInfo {
    /**
     * The database assigns this key on insert, so it reads 0 on an object that has not been saved
     * yet.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "vodid")
    private String vodid;
    /**
     * Has a getter but no setter here, so its value comes only from a row read back from the
     * table.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "label")
    private String label;
    @Column(name = "filesavepath")
    private String fileSavePath;
    /**
     * Held as a long so large file sizes do not overflow an int.
     */
    @Column(name = "filelength")
    private long fileLength;
    @Column(name = "progress")
    private int progress;
    @Column(name = "state")
    private int state;

    public String getVodid() {
        return vodid;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
