package com.jalnovia.extension.common.constants;

/**
 * zk操作方式：SYNC 当前线程立即执行，ASYNC 另起线程执行
 */
public enum SyncMode {
	SYNC, ASYNC
}
