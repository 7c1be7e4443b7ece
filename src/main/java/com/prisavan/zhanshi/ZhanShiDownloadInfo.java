package com.prisavan.zhanshi;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 展视直播回放下载记录（数据库 zhanshivodytk）；state 为展视下载状态值
 */
@Table(name = "zhanshidownloadinfo")
public class ZhanShiDownloadInfo {
    /**
     * Assigned by the database on insert (autoGen). Until then every object keeps the default 0,
     * so unsaved objects all compare equal to each other.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "vodid")
    private String vodid;
    @Column(name = "label")
    private String label;
    @Column(name = "categorylabel")
    private String categorylabel;
    @Column(name = "filesavepath")
    private String fileSavePath;
    @Column(name = "filelength")
    private long fileLength;
    @Column(name = "progress")
    private int progress;
    @Column(name = "state")
    private int state;
    @Column(name = "autoresume")
    private boolean autoResume;
    @Column(name = "autorename")
    private boolean autoRename;

    public String getVodid() {
        return vodid;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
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

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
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

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * 同一条数据库记录（id 相同）即相等
     */
    @Override
    public boolean equals(Object o) {
        // Every other field is ignored, so two copies of one row with different progress or state
        // still compare equal.
        return o instanceof ZhanShiDownloadInfo && ((ZhanShiDownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit id into an int. This matches equals, so rows can serve as
        // keys in hash sets and maps.
        return Long.hashCode(id);
    }
}
