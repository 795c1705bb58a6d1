/*
 * Holds an integer task id and a string-to-string parameter map, both set in the constructor and
 * returned as the same references.
 */
package com.prisaren.xinrunclient;

import java.util.HashMap;

/**
 * 交给LogisticsSrv后台线程执行的任务
 */
public class Task {
	private int taskID;
	private HashMap<String, String> taskParam;

	public Task(int id, HashMap<String, String> param) {
		this.taskID = id;
		this.taskParam = param;
	}

	public int getTaskID() {
		return taskID;
	}

	public HashMap<String, String> getTaskParam() {
		return taskParam;
	}
}
