/*
 * Keeps a process-wide registry of download tasks keyed by entry id. Each DownloadTask registers
 * itself in its constructor, and any task already under that id is cancelled and replaced. A task
 * later leaves with remove(id, this), so a replaced task cannot remove its successor.
 */
package com.evrovan.medicinelib.download;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类管理所有下载任务
 */
public class DownloadManager {

	private static ConcurrentHashMap<String, DownloadTask> downloadingTasks = new ConcurrentHashMap<String, DownloadTask>();

	/**
	 * 加入一个下载任务，id或task为null时忽略
	 * 
	 * @param id
	 * @param task
	 */
	public static void addTask(String id, DownloadTask task) {
		if (id != null && task != null) {
			DownloadTask oldTask = downloadingTasks.get(id);
			if (oldTask != null) {
				oldTask.cancel();
				removeTask(id);
			}
			downloadingTasks.put(id, task);
		}
	}

	/**
	 * 查找一个下载任务
	 */
	public static DownloadTask findTask(String id) {

		return downloadingTasks.get(id);
	}

	/**
	 * 删除一个下载任务，id为null时忽略
	 * 
	 * @param id
	 */
	public static void removeTask(String id) {
		if (id != null) {
			downloadingTasks.remove(id);
		}
	}

	/**
	 * 下载任务管理列表
	 */
	public static ConcurrentHashMap<String, DownloadTask> getDownloadingTasks() {
		return downloadingTasks;
	}
}
