package com.evrovan.medicinelib.download;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 链接检测任务
 */
public class ConnectTask {

	private DownloadEntry entry;

	private ConnectListener listener;

	private volatile boolean isCancel;

	/**
	 * Constructor
	 * 
	 * @param entry
	 * @param listener
	 */
	public ConnectTask(DownloadEntry entry, ConnectListener listener) {
		this.entry = entry;
		this.listener = listener;
		isCancel = false;

		// Building a task registers it at once, cancelling any earlier check for the same id.
		if (this.entry != null) {
			ConnectManager.addTask(entry.getId(), this);
		}
	}

	/**
	 * 链接检测
	 */
	public void connect() {
		if (entry == null) {
			return;
		}
		if (isCancel) {
			unregister();
			return;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(entry.getDataUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(DownloadConfig.DEFAULTCONNECTTIMEOUT);
			conn.setReadTimeout(DownloadConfig.DEFAULTREADTIMEOUT);

			/*--------------------------------仅采用HEAD方式连接并检测大小，不下载数据------------------------------*/
			conn.setRequestMethod(DownloadConfig.HEADDOWNLOADMETHOD);

			conn.connect(); // HEAD链接

			int responseCode = conn.getResponseCode();

			// A cancel that lands during the blocking HEAD request suppresses both callbacks. The
			// task is only unregistered.
			if (isCancel) {
				unregister();
				return;
			}
			int resourceSize = 0;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// getContentLength returns -1 when the server sends no length, so success may
				// report -1.
				resourceSize = conn.getContentLength();
				listener.onConnectSuccess(entry, resourceSize);
			} else {
				listener.onConnectFailed(entry);
			}
		} catch (Throwable error) {
			// Any failure, including a malformed URL or a timeout, reports onConnectFailed.
			listener.onConnectFailed(entry);
		} finally {
			// Always unregisters itself, after any callback has already run.
			unregister();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 取消连接检测任务
	 * 
	 */
	public void cancel() {
		isCancel = true;
	}

	/**
	 * Remove the registration for this id only while it still belongs to this task.
	 */
	private void unregister() {
		ConnectManager.getConnectingTasks().remove(entry.getId(), this);
	}

	/**
	 * get the connect entry
	 * 
	 * @return DownloadEntry
	 */
	public DownloadEntry getEntry() {
		return entry;
	}

}
