/*
 * Wraps a single DownloadEntry so it can be passed around as an event.
 */
package com.evrovan.medicinelib.download;

/**
 * 下载事件
 */
public class DownloadEvent {
	private DownloadEntry entry;

	public DownloadEvent(DownloadEntry entry) {
		this.entry = entry;
	}

	public DownloadEntry getEntry() {
		return entry;
	}
}
