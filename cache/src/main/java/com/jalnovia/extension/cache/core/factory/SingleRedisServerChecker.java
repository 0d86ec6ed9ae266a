/*
 * Probes the first server in the cache configuration and calls RedisPoolManager.rebuildPool
 * whenever that probe fails. The decision to rebuild is made from a single connection test that
 * writes a fixed key. No state is carried between checks.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.cache.core.util.RC2Util;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;

/**
 * <p>
 * Title ExtensionCache
 * </p>
 * <p>
 * Description cache扩展pool 后台定时检测redis服务器,如果失败,则重新生成pool,对外服务
 * </p>
 */
public class SingleRedisServerChecker extends AbstractRedisServerChecker {
	private static transient Log log = LogFactory.getLog(SingleRedisServerChecker.class);
	/**
	 * Both values are read from configuration in seconds and converted to milliseconds, so a
	 * CheckStart of 60 gives 60000. Because they are static final, they are computed once when the
	 * class is initialised.
	 */
	public static final Long DEFAULT_CHECK_START = ExtensionCacheConfig.getInstance().getCacheParamAsLong("CheckStart")* 1000L;//延迟检测
	public static final Long DEFAULT_CHECK_INTERVAL =  ExtensionCacheConfig.getInstance().getCacheParamAsLong("CheckIterval")*1000L;//检测间隔
	
	private Server server = new Server();

	public SingleRedisServerChecker() {
		ExtensionCacheConfig cacheConfig = ExtensionCacheConfig.getInstance();
		List<Server> serverObjList = cacheConfig.getServers();
		// Any servers after the first in the configured list are ignored. An empty list makes
		// get(0) throw IndexOutOfBoundsException.
		this.server =  serverObjList.get(0);
	}

	@Override
	public void runCheck() {
		if(!testJedisConnection(server)){//如果连接失败，进行连接池重建操作
			RedisPoolManager.rebuildPool();
		}
	}
	
	/**
	 * Auth is sent only when the password is non-empty. isNotEmpty is used here, so a
	 * whitespace-only password is still decrypted and sent. Failures are always logged at error
	 * level and reported as false, and the connection is closed in finally.
	 */
	public static Boolean testJedisConnection(Server server){
		//redis服务器IP
		String host =server.getIp();
		//redis端口
		int port  = server.getPort();
		//redis密码
		String requirepass = server.getRequirepass();
		if(log.isDebugEnabled()){
			log.debug("准备Redis连接测试,host:"+host+",port:"+port+"连接检查过程...");
		}
		Jedis jd = null;
		try {
			jd = new Jedis(host,port);
			if(StringUtils.isNotEmpty(requirepass)){
				jd.auth(RC2Util.decryption(requirepass));
			}
			jd.set("AILK_REDIS_CONNECT_TEST","TRUE");
			return true;
		} catch (Exception ex) {
			log.error("Redis连接测试,"+host+":"+port+"连接测试不通过"+ex.getMessage());
			return false;
		}	finally {
			if (null != jd) {
				jd.disconnect();
			}
		}
	}

	/**
	 * 立即执行一次检测操作
	 */
	@Override
	public void checkImmediately() {
		this.run();
	}


}
