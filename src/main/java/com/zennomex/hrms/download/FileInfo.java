package com.zennomex.hrms.download;

/**
 * A package download in progress or paused: its URL, the app it was started for, the total size
 * and the bytes already saved, and its status (1 downloading, -1 paused).
 */
public class FileInfo {
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = -1;

    private String url;
    private String menuId;
    private int length;
    private int now;
    private int status;

    public FileInfo(String url, String menuId, int length, int now, int status) {
        this.url = url;
        this.menuId = menuId;
        this.length = length;
        this.now = now;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getMenuId() {
        return menuId;
    }

    /** Total size in bytes; 0 while unknown. */
    public int getLength() {
        return length;
    }

    /** Bytes saved so far. */
    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
