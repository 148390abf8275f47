/*
 * Holds one row of per-thread download progress: a generated id, the thread number, the start and
 * end positions of its byte range, how much of it is done, and the url it belongs to.
 * DownloadInfoDao maps it to DOWNLOAD_INFO, and every number is a boxed Long so a column can read
 * back as null.
 */
package com.telratec.m.dao;

/**
 * 多线程下载中一个线程的下载区间及已完成大小，按下载地址和线程号查询
 */
public class DownloadInfo {

    /**
     * Null until the object is inserted; DownloadInfoDao then sets it to the row id SQLite
     * generated.
     */
    private Long id;
    private Long threadId;
    private Long startPos;
    private Long endPos;
    private Long compeleteSize;
    private String url;

    public DownloadInfo() {
    }

    public DownloadInfo(Long id) {
        this.id = id;
    }

    public DownloadInfo(Long id, Long threadId, Long startPos, Long endPos, Long compeleteSize, String url) {
        this.id = id;
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public Long getStartPos() {
        return startPos;
    }

    public void setStartPos(Long startPos) {
        this.startPos = startPos;
    }

    public Long getEndPos() {
        return endPos;
    }

    public void setEndPos(Long endPos) {
        this.endPos = endPos;
    }

    public Long getCompeleteSize() {
        return compeleteSize;
    }

    public void setCompeleteSize(Long compeleteSize) {
        this.compeleteSize = compeleteSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
