package com.elnoren.misavio.common.model;

/**
 * 章节的显示状态
 */
public enum KnowledgeShowStatus {
	/** 开放，可以查看 */
	OPEN,
	/** 加锁，不能查看 */
	LOCK,
	/** 还有未完成的任务点 */
	JOB_NOT_OVER,
	/** 已经阅读过 */
	ALREADY_READ,
	/** 不能查看 */
	CAN_NOT_LOOK
}
