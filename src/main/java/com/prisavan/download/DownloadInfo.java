/*
 * Maps one download record to the downloadinfo table through xUtils annotations. A single row type
 * serves every platform, and the terrace code decides which platform-specific columns apply. The
 * category, course, commodity and module ids and titles place a download in the course tree.
 * Progress, finish state, file path and times track the download itself. Equality and hash code
 * use only the database id.
 */
package com.prisavan.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载记录（数据库 ytkdownload）。terrace：1 阿里云视频，2 展视，3 百家云，4 讲义，5 CC
 */
@Table(name = "downloadinfo")
public class DownloadInfo {
    /**
     * Assigned by the database on insert, so it is 0 until the row is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    /**
     * The platform code is stored as text, so queries compare it as a string, as
     * BjyDownloadManager does with 3.
     */
    @Column(name = "terrace")
    private String terrace;
    @Column(name = "categorytitle")
    private String categorytitle;
    @Column(name = "categoryid")
    private String categoryid;
    @Column(name = "coursetitle")
    private String coursetitle;
    @Column(name = "courseid")
    private String courseid;
    @Column(name = "commoditytitle")
    private String commoditytitle;
    @Column(name = "commodityid")
    private String commodityid;
    @Column(name = "moduletitle")
    private String moduletitle;
    @Column(name = "moduleid")
    private String moduleid;
    @Column(name = "firsttitle")
    private String firsttitle;
    @Column(name = "secondtitle")
    private String secondtitle;
    @Column(name = "downloadtitle")
    private String downloadtitle;
    @Column(name = "starttime")
    private String starttime;
    /**
     * Finish and start times are plain text, written as produced when the download begins or ends.
     */
    @Column(name = "finishtime")
    private String finishtime;
    @Column(name = "tier")
    private String tier;
    /**
     * Columns prefixed zhanshi, aly and bjy belong only to their platform's rows and keep default
     * values on other rows.
     */
    @Column(name = "zhanshivodid")
    private String zhanshivodid;
    @Column(name = "zhanshistate")
    private int zhanshistate;
    @Column(name = "alyurl")
    private String alyurl;
    @Column(name = "alyurlid")
    private String alyurlid;
    @Column(name = "alystate")
    private int alystate;
    @Column(name = "bjyvodid")
    private String bjyvodid;
    /**
     * Passed to DownloadTask when a new task is built for this video; null when unset.
     */
    @Column(name = "bjytoken")
    private String bjytoken;
    @Column(name = "bjytvid")
    private String bjytvid;
    @Column(name = "bjytype")
    private int bjytype;
    /**
     * For terrace 3 this holds one of BjyDownloadManager's codes from 0 to 4; the manager rewrites
     * it on every start, stop and callback.
     */
    @Column(name = "bjystate")
    private int bjystate;
    @Column(name = "pdftype")
    private String pdftype;
    /**
     * Stored as a long so large sizes do not overflow an int.
     */
    @Column(name = "filelength")
    private long filelength;
    /**
     * For terrace 3 it is filled from the task's target path on finish, and delete removes the
     * file it names.
     */
    @Column(name = "filesavepath")
    private String filesavepath;
    /**
     * A percent from 0 to 100 as reported by the task; it is set to 100 on finish.
     */
    @Column(name = "progress")
    private int progress;
    /**
     * Set to 1 when a download finishes; 0 otherwise.
     */
    @Column(name = "finishstate")
    private int finishstate;
    /**
     * Persisted flags with getters and setters; nothing in this class acts on them.
     */
    @Column(name = "autorename")
    private boolean autoRename;
    @Column(name = "autoresume")
    private boolean autoResume;

    /**
     * There is no setter, so the id only changes when the database assigns it.
     */
    public long getId() {
        return id;
    }

    public String getTerrace() {
        return terrace;
    }

    public void setTerrace(String terrace) {
        this.terrace = terrace;
    }

    public String getCategorytitle() {
        return categorytitle;
    }

    public void setCategorytitle(String categorytitle) {
        this.categorytitle = categorytitle;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCommoditytitle() {
        return commoditytitle;
    }

    public void setCommoditytitle(String commoditytitle) {
        this.commoditytitle = commoditytitle;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public String getModuletitle() {
        return moduletitle;
    }

    public void setModuletitle(String moduletitle) {
        this.moduletitle = moduletitle;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public String getFirsttitle() {
        return firsttitle;
    }

    public void setFirsttitle(String firsttitle) {
        this.firsttitle = firsttitle;
    }

    public String getSecondtitle() {
        return secondtitle;
    }

    public void setSecondtitle(String secondtitle) {
        this.secondtitle = secondtitle;
    }

    public String getDownloadtitle() {
        return downloadtitle;
    }

    public void setDownloadtitle(String downloadtitle) {
        this.downloadtitle = downloadtitle;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getZhanshivodid() {
        return zhanshivodid;
    }

    public void setZhanshivodid(String zhanshivodid) {
        this.zhanshivodid = zhanshivodid;
    }

    public int getZhanshistate() {
        return zhanshistate;
    }

    public void setZhanshistate(int zhanshistate) {
        this.zhanshistate = zhanshistate;
    }

    public String getAlyurl() {
        return alyurl;
    }

    public void setAlyurl(String alyurl) {
        this.alyurl = alyurl;
    }

    public String getAlyurlid() {
        return alyurlid;
    }

    public void setAlyurlid(String alyurlid) {
        this.alyurlid = alyurlid;
    }

    public int getAlystate() {
        return alystate;
    }

    public void setAlystate(int alystate) {
        this.alystate = alystate;
    }

    public String getBjyvodid() {
        return bjyvodid;
    }

    public void setBjyvodid(String bjyvodid) {
        this.bjyvodid = bjyvodid;
    }

    public String getBjytoken() {
        return bjytoken;
    }

    public void setBjytoken(String bjytoken) {
        this.bjytoken = bjytoken;
    }

    public String getBjytvid() {
        return bjytvid;
    }

    public void setBjytvid(String bjytvid) {
        this.bjytvid = bjytvid;
    }

    public int getBjytype() {
        return bjytype;
    }

    public void setBjytype(int bjytype) {
        this.bjytype = bjytype;
    }

    public int getBjystate() {
        return bjystate;
    }

    public void setBjystate(int bjystate) {
        this.bjystate = bjystate;
    }

    public String getPdftype() {
        return pdftype;
    }

    public void setPdftype(String pdftype) {
        this.pdftype = pdftype;
    }

    public long getFilelength() {
        return filelength;
    }

    public void setFilelength(long filelength) {
        this.filelength = filelength;
    }

    public String getFilesavepath() {
        return filesavepath;
    }

    public void setFilesavepath(String filesavepath) {
        this.filesavepath = filesavepath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFinishstate() {
        return finishstate;
    }

    public void setFinishstate(int finishstate) {
        this.finishstate = finishstate;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    @Override
    public boolean equals(Object o) {
        // Two records are equal only when their database ids match, and all other fields are
        // ignored. Two objects never saved both have id 0 and so compare equal, and a changed copy
        // of a saved row still equals the original.
        return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals, so hash-based collections treat records the
        // same way equals does.
        return Long.hashCode(id);
    }
}
