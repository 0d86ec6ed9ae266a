/*
 * Keeps two lists of Redis servers and moves each server between them according to whether it can
 * be reached, running as a TimerTask so a timer can repeat the check. The constructor fills the
 * valid list with every server in the cache configuration. Each run probes the valid list first
 * and moves failing servers to the error list, then probes the error list and moves reachable
 * servers back. Because of this order, a server that fails in the first step is probed again in
 * the second step of the same run. If that second probe succeeds, the server ends the run back in
 * the valid list. A probe counts as a success only if writing a fixed test key completes without
 * an exception.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.cache.core.util.RC2Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisShardInfo;

/**
 * <p>
 * Title ExtensionCache
 * </p>
 * <p>
 * Description cache后台定时检测redis服务器，在有效与无效服务列表间切换
 * </p>
 */
public class RedisServerChecker extends TimerTask {
	private static transient Log log = LogFactory.getLog(RedisServerChecker.class);
	public static final Long DEFAULT_CHECK_START = 60 * 1000L;// 延迟检测
	public static final Long DEFAULT_CHECK_INTERVAL = 30 * 1000L;// 30秒重新检测启动状态的redis服务器

	private List<Server> VALID_SERVERS = new ArrayList<Server>();// 有效的服务列表
	private List<Server> ERROR_SERVERS = new ArrayList<Server>();// 无效的服务列表

	@Override
	public void run() {
		// 处理正常服务
		checkValidServers();
		// 处理异常服务
		checkErrorServers();
	}

	public RedisServerChecker() {
		ExtensionCacheConfig cacheConfig = ExtensionCacheConfig.getInstance();
		List<Server> serverObjList = cacheConfig.getServers();
		this.VALID_SERVERS.addAll(serverObjList);// 启动初始化时需要检测初始化的所有ip和port
	}

	// 检查有效服务，连接失败的移入无效列表
	private void checkValidServers() {
		// Failures are collected first and removed after the loop, because removing from
		// VALID_SERVERS inside the for-each would throw ConcurrentModificationException.
		List<Server> errors = new ArrayList<Server>();
		for (Server server : this.VALID_SERVERS) {
			if (!testShardConnection(server)) {
				log.error("Redis'" + server.getIp() + ":" + server.getPort() + "是无效服务器");
				errors.add(server);
			}
		}
		if (errors.size() > 0) {
			// 将无效服务移入错误列表
			this.VALID_SERVERS.removeAll(errors);
			this.ERROR_SERVERS.addAll(errors);
		}
	}

	// 检查无效服务，连接恢复的移回有效列表
	private void checkErrorServers() {
		// Same collect-then-move pattern as checkValidServers, for the same iteration reason.
		List<Server> recoverys = new ArrayList<Server>();
		for (Server server : this.ERROR_SERVERS) {
			if (testShardConnection(server)) {// 如果连接成功，需要把此server纳入到有效列表中
				log.error("Redis server'" + server.getIp() + ":" + server.getPort() + "是有效连接池");
				recoverys.add(server);
			}
		}
		if (recoverys.size() > 0) {
			// 恢复的服务重新上线
			this.ERROR_SERVERS.removeAll(recoverys);
			this.VALID_SERVERS.addAll(recoverys);
		}
	}
	
	/**
	 * Any exception while connecting, authenticating or writing gives false rather than
	 * propagating. The connection is disconnected in finally on both outcomes. The password is set
	 * only when it is not blank, and it is decrypted with RC2Util first.
	 */
	public static Boolean testShardConnection(Server server) {
		// redis服务器IP
		String host = server.getIp();
		// redis端口
		int port = server.getPort();
		// redis密码
		String passwd = server.getRequirepass();

		JedisShardInfo jsd = new JedisShardInfo(host, port);
		if(StringUtils.isNotBlank(passwd)){
			jsd.setPassword(RC2Util.decryption(passwd));
		}

		Jedis jd = null;
		try {
			jd = new Jedis(jsd);
			jd.set("AILK_REDIS_CONNECT_TEST","TRUE");
			return true;
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.error("Redis连接测试,"+host+":"+port+"连接测试不通过"+ex.getMessage());
			}
			return false;
		} finally {
			if (null != jd) {
				jd.disconnect();
			}
		}
	}
	
	public static Boolean testClusterConnection(Server server) throws IOException {
		// redis服务器IP
		String host = server.getIp();
		// redis端口
		int port = server.getPort();

		// The set holds only the configured node, which is used as the single entry point for the
		// cluster client.
		Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
		jedisClusterNodes.add(new HostAndPort(host, port));

		JedisCluster jc = null;
		try {
			jc = new JedisCluster(jedisClusterNodes);
			jc.set("AILK_REDIS_CONNECT_TEST","TRUE");
			return true;
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.error("Redis连接测试,"+host+":"+port+"连接测试失败"+ex.getMessage());
			}
			return false;
		} finally {
			if (null != jc) {
				jc.close();
			}
		}
	}

	/**
	 * 立即执行一次检测操作
	 */
	public void checkImmediately() {
		// Runs the check on the caller's thread and returns only after both lists have been
		// updated, independent of the timer schedule.
		this.run();
	}

}
