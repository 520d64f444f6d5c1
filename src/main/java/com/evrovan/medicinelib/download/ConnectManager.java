/*
 * Keeps a process-wide registry of pending connection checks in a static concurrent map keyed by
 * entry id. Each ConnectTask adds itself when constructed. Adding under an id that is already
 * taken cancels the earlier task and replaces it. A finished task removes itself with remove(id,
 * this), so it never drops a newer task's mapping.
 */
package com.evrovan.medicinelib.download;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类管理所有连接检测任务
 */
public class ConnectManager {

	private static ConcurrentHashMap<String, ConnectTask> connectingTasks = new ConcurrentHashMap<String, ConnectTask>();

	/**
	 * 加入一个连接检测任务，id或task为null时忽略
	 * 
	 * @param id
	 * @param task
	 */
	public static void addTask(String id, ConnectTask task) {
		if (id != null && task != null) {
			ConnectTask oldTask = connectingTasks.get(id);
			if (oldTask != null) {
				oldTask.cancel();
				removeTask(id);
			}
			connectingTasks.put(id, task);
		}
	}

	/**
	 * find the connectTask
	 * 
	 * @param id
	 * 
	 * @return ConnectTask
	 */
	public static ConnectTask findTask(String id) {

		return connectingTasks.get(id);
	}

	/**
	 * 删除一个连接检测任务，id为null时忽略
	 * 
	 * @param id
	 */
	public static void removeTask(String id) {
		if (id != null) {
			connectingTasks.remove(id);
		}
	}

	/**
	 * 连接检测任务管理列表
	 */
	public static ConcurrentHashMap<String, ConnectTask> getConnectingTasks() {
		return connectingTasks;
	}
}
