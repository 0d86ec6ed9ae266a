/*
 * Holds the process-wide Redis client in a static field and hands out command objects for it. At
 * class initialisation it builds a JedisPool for the single group type or a JedisCluster for
 * cluster. When RebuildPoolOnError is true, it also starts a daemon timer that runs a server
 * checker. getNewConnection borrows a Jedis in single mode or returns the shared cluster client,
 * and each result must go to releaseConnection. rebuildPool replaces the client from current
 * configuration and closes a replaced JedisPool.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.cache.core.constants.ExtensionCacheConstants;
import com.jalnovia.extension.cache.core.util.RC2Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class RedisPoolManager {
	private final static Log log = LogFactory.getLog(RedisPoolManager.class);
	/**
	 * Holds a JedisPool or a JedisCluster depending on GroupType; it stays null when GroupType is
	 * neither single nor cluster.
	 */
	private static Object pool = null;
	private static AbstractRedisServerChecker redisCheck = null;
	/**
	 * Set only when RebuildPoolOnError is true; getCmdFromJedisPool then retries after a forced
	 * check instead of rethrowing.
	 */
	private static boolean needRebuild = false;
	/**
	 * Read once at class load; createPool, getNewConnection and startServerCheck all branch on
	 * this cached value.
	 */
	private static String redisGroupType = ExtensionCacheConfig.getInstance().getCacheParamAsString("GroupType");
	
	static {
		try {
			initPool();
			boolean flag = ExtensionCacheConfig.getInstance().getCacheParamAsBoolean("RebuildPoolOnError");
			if(flag) {
				needRebuild = true;
				startServerCheck();
			}
		} catch (Exception ex) {
			log.error("cache.pool.redis.InitError", ex);
			// Wrapping the exception in RuntimeException makes class initialisation fail, so later
			// uses of the class throw NoClassDefFoundError.
			throw new RuntimeException(ex);
		}
	}
	
	private static Object createPool(String groupType,JedisPoolConfig config,List<Server> serverList) throws Exception {
		Object pool = null;
		// The branch reads the static redisGroupType; shard, sentinel or any other value return
		// null.
		if(ExtensionCacheConstants.RedisGroupType.cluster.equals(redisGroupType)) {
			pool = createJedisCluster(config, serverList);
		}else if(ExtensionCacheConstants.RedisGroupType.single.equals(redisGroupType)) {
			// Single mode uses only the first configured server; an empty server list throws
			// IndexOutOfBoundsException.
			pool = createSingleJedisPool(config, serverList.get(0));
		}
		return pool;
	}
	
	private static JedisCluster createJedisCluster(JedisPoolConfig config,List<Server> servers) {
		Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
		// Every configured server becomes a seed node, and duplicate host and port pairs collapse
		// in the HashSet.
		for (int j = 0; j < servers.size(); j++) {
			jedisClusterNodes.add(new HostAndPort(servers.get(j).getIp(), servers.get(j).getPort()));
		}	
		return new JedisCluster(jedisClusterNodes,config);
	}
	
	private static JedisPool createSingleJedisPool(JedisPoolConfig config,Server server) {
		JedisPool jedisPool = null;
		String requirepass = server.getRequirepass();
		// With a password, requirepass goes through RC2Util.decryption and the default timeout and
		// database are used; without one, the pool connects with no password.
		if(StringUtils.isNotEmpty(requirepass)) {
			jedisPool = new JedisPool(config, server.getIp(), server.getPort(), Protocol.DEFAULT_TIMEOUT, RC2Util.decryption(requirepass), Protocol.DEFAULT_DATABASE,null);
		}else {
			jedisPool = new JedisPool(config, server.getIp(), server.getPort());
		}		
		return jedisPool;		
	}
	
	private static void startServerCheck() {
		 // Timer(true) runs the checks on a daemon thread, which does not keep the JVM alive.
		 Timer timer = new Timer(true);
		 long start = AbstractRedisServerChecker.DEFAULT_CHECK_START;
		 long interval = AbstractRedisServerChecker.DEFAULT_CHECK_INTERVAL;
		 if(log.isDebugEnabled()){
    		log.debug("cache.pool.redis.ServerCheck");
    	 }
		 // Any group type other than cluster gets a SingleRedisServerChecker.
		 redisCheck = ExtensionCacheConstants.RedisGroupType.cluster.equals(redisGroupType) ? new ClusterRedisServerChecker() : new SingleRedisServerChecker();
		 // The first run comes after DEFAULT_CHECK_START ms; later runs repeat
		 // DEFAULT_CHECK_INTERVAL ms after each previous run finishes.
		 timer.schedule(redisCheck, start, interval);
	}
	
	private static Jedis getCmdFromJedisPool() throws Exception{
    	JedisPool localPool = (JedisPool)pool;
    	Jedis cmd = null;
		try {
			cmd = localPool.getResource();
		} catch (Exception ex) {
			if(needRebuild) {
				redisCheck.checkImmediately();
				// Re-reads the static pool rather than localPool, so if the check replaced the
				// pool the retry borrows from the new one; a second failure propagates.
				cmd = ((JedisPool)pool).getResource();
			}else {
				throw ex;
			}			
		}
    	return cmd;
    }
	
	public static void initPool()  throws Exception{
		ExtensionCacheConfig cacheConfig = ExtensionCacheConfig.getInstance();
    	JedisPoolConfig config = cacheConfig.getJedisPoolConfig();
		String groupType = cacheConfig.getCacheParamAsString("GroupType");
		List<Server> serverObjList = cacheConfig.getServers();
		// Only the pool field is replaced; the checker and needRebuild keep their state.
		pool = createPool(groupType, config, serverObjList);
    }
	
	public static void releaseConnection(JedisCommands jedis) throws Exception  {
		// Closing a pooled Jedis returns it to its JedisPool; any error during close is logged and
		// swallowed.
		try {
			// 集群模式的 JedisCluster 为共用对象，不在此关闭
			if(jedis instanceof Jedis) {
				((Jedis)jedis).close();
			}
		}catch(Exception ex) {
			log.error("release connection debug"+ex);
		}
    }
    
    public static JedisCommands getNewConnection() throws Exception {
    	Object o = null;
    	// Any other group type leaves o null, so callers receive null.
    	if(ExtensionCacheConstants.RedisGroupType.single.equals(redisGroupType)) {
    		o = getCmdFromJedisPool();
    	}else if(ExtensionCacheConstants.RedisGroupType.cluster.equals(redisGroupType)) {
    		o = pool;
    	}
    	return (JedisCommands)o;
    }
	
    /**
	 * 重建连接池
	 */
	public static void rebuildPool() {
		log.error("cache.pool.redis.StartRebuild");
		// The old reference is closed only after initPool succeeds; if initPool throws, pool is
		// never reassigned and the old client stays in use.
		Object old = pool;
		try {
			initPool();
			// The replaced pool closes its idle connections; one still borrowed is destroyed when
			// it is released.
			if(old instanceof JedisPool) {
				((JedisPool)old).close();
			}
		} catch (Exception ex) {
			log.error("cache.pool.redis.RebuildError", ex);
		}
	}
}
