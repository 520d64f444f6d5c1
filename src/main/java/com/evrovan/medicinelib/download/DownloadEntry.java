/*
 * Serializable, abstract record of one download: its URL, target file path, id, byte counters and
 * a status code taken from the constants below. DownloadTask reads and updates these fields as it
 * runs, and subclasses supply getEntryId.
 */
package com.evrovan.medicinelib.download;

import java.io.Serializable;

/**
 * 下载条目
 */
public abstract class DownloadEntry implements Serializable {

	/**
	 * 下载状态
	 */
	public static final int IDLE = 0;
	public static final int FINISHED = 1;
	public static final int RUNNING = 2;
	public static final int NETWORK_FAILED = 3;
	public static final int STORAGE_FAILED = 4;
	public static final int PAUSE = 5;
	public static final int CANCEL = 6;
    public static final int UNDO = 7;

	protected String dataUrl;

	protected String fileName;

    /**
     * 当前已经下载的长度
     */
	protected int currentLength;
	
	/**
	 * 要下载的数据以字节为单位的长度
	 */
	protected int totalLength;

	protected static int TYPE = 0;

    /**
     * Holds one of the constants above. DownloadTask sets RUNNING at start, and at the end PAUSE,
     * CANCEL, NETWORK_FAILED or FINISHED, or STORAGE_FAILED when space is short.
     */
    protected int status;
	
	protected String id;

    public String getId() {
		return id;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	/**
	 * A value of 0 or less counts as unknown, and DownloadTask.download then fills it from the
	 * response's Content-Length.
	 */
	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public int getTotalLength() {
	    return totalLength;
    }

	public void setCurrentLength(int downloadedLength) {
		this.currentLength = downloadedLength;
	}

	public int getCurrentLength() {
	    return currentLength;
    }

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setFileName(String fileName) {
        this.fileName = fileName;
	}

	public String getFileName() {
	    if (fileName == null) {
            return "";
        }
        return fileName;
	}
	
	/**
	 * 返回此条目的ID
	 * 
	 * @return String
	 */
	public abstract String getEntryId();
}
