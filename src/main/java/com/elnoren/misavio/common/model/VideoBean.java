/*
 * Video progress state, where playTime and headOffset can only be written and the fast-forward
 * flag and report interval can only be read.
 */
package com.elnoren.misavio.common.model;

/**
 * 课程视频任务点：播放进度、是否允许拖动和上报间隔
 */
public class VideoBean {
	private int playTime; // 已播放到的秒数
	private int headOffset; // 已看过的最远位置(秒)
	private boolean fastforward; // 是否允许拖过未看过的部分
	private int reportTimeInterval; // 上报播放进度的间隔(秒)

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public void setHeadOffset(int headOffset) {
		this.headOffset = headOffset;
	}

	public boolean isFastforward() {
		return fastforward;
	}

	public int getReportTimeInterval() {
		return reportTimeInterval;
	}
}
