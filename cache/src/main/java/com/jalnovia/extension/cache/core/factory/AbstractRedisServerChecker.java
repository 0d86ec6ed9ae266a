/*
 * Base timer task for Redis server health checks: each timer tick calls runCheck, and
 * checkImmediately lets the pool manager force a check outside the schedule.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;

import java.util.TimerTask;

public abstract class AbstractRedisServerChecker extends TimerTask {
	
	/**
	 * Both config values are seconds converted to milliseconds, so CheckStart 30 gives 30000; a
	 * missing parameter fails class initialisation.
	 */
	public static final Long DEFAULT_CHECK_START = ExtensionCacheConfig.getInstance().getCacheParamAsLong("CheckStart") * 1000;
	
	public static final Long DEFAULT_CHECK_INTERVAL = ExtensionCacheConfig.getInstance().getCacheParamAsLong("CheckIterval") * 1000;

	@Override
	public void run() {
		runCheck();
	}
	
	public abstract void runCheck();
	
	public abstract void checkImmediately();

}
