/*
 * Read-only pair of a stream name and a video id for a live task.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程直播任务的参数
 */
public class MoocLiveParams {
	private String streamName;
	private String vdoid;

	public String getStreamName() {
		return streamName;
	}

	public String getVdoid() {
		return vdoid;
	}
}
