/*
 * Tracks which configured cluster nodes answer by keeping them in a valid list and an error list.
 * Each run first tests every valid server and moves failures to the error list. It then tests
 * every error server and moves those that answer back. Both lists belong to this instance and
 * change only inside runCheck, which the timer thread and checkImmediately both call.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class ClusterRedisServerChecker extends AbstractRedisServerChecker {
	
	private static transient Log log = LogFactory.getLog(ClusterRedisServerChecker.class);
	
	private List<Server>  VALID_SERVERS = new ArrayList<Server>();
	
	private List<Server>  ERROR_SERVERS = new ArrayList<Server>();
	
	public ClusterRedisServerChecker() {
		ExtensionCacheConfig cacheConfig = ExtensionCacheConfig.getInstance();
    	List<Server> serverObjList = cacheConfig.getServers();
		// Every configured server starts as valid; the error list stays empty until a check fails.
		VALID_SERVERS.addAll(serverObjList);
	}

	@Override
	public void runCheck() {
		checkValidServers();
		checkErrorServers();		
	}

	@Override
	public void checkImmediately() {
		runCheck();
	}
	
	private void checkValidServers() {
		// Failures are collected and removed after the loop, because removing from VALID_SERVERS
		// while iterating it would throw ConcurrentModificationException.
		List<Server> errors = new ArrayList<Server>();
		try {
			for (Server server : VALID_SERVERS) {
	    		if(!testClusterConnection(server)) {
	        		log.error("Redis'" + server.getIp() +":"+server.getPort()+ "是无效服务器");
	        		errors.add(server);
	    		}
	    	}
			if (errors.size() > 0) {
				// The same instances collected in the loop are removed, so removal holds even with
				// identity equality.
				VALID_SERVERS.removeAll(errors);
				ERROR_SERVERS.addAll(errors);
			}
		}catch(Exception e) {
			log.error("Redis集群化连接检查异常>>"+e);
		}
	}
	
	private void checkErrorServers() {
		List<Server> recoveries = new ArrayList<Server>();
		try {
			// A server moved here by checkValidServers in the same run is retested at once.
			for (Server server : ERROR_SERVERS) {
	    		if(testClusterConnection(server)) {
	        		log.error("Redis server'" + server.getIp() +":"+server.getPort()+ "是有效连接池");
	        		recoveries.add(server);
	    		}
	    	}
			if (recoveries.size() > 0) {
				ERROR_SERVERS.removeAll(recoveries);
				VALID_SERVERS.addAll(recoveries);
			}
		}catch(Exception e) {
			log.error("Redis集群化连接检查异常>>"+e);
		}
	}
	
	/**
	 * Connects through a one-node JedisCluster and writes a test key. Any exception gives false,
	 * and the client is closed in every case. A failure is logged only when debug logging is
	 * enabled.
	 */
	public static Boolean testClusterConnection(Server server) throws Exception {
        String host = server.getIp();
        int port = server.getPort();
        Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
        jedisClusterNodes.add(new HostAndPort(host,port));
        JedisCluster jc = null;
        try {
            jc = new JedisCluster(jedisClusterNodes);
            jc.set("AILK_REDIS_CONNECT_TEST", "TRUE");
            return true;
        }catch (Exception ex) {
           if(log.isDebugEnabled()){
        	   log.error("Redis连接测试,"+host+":"+port+"连接测试失败"+ex.getMessage());
           }
           return false;
        } finally {
            if(null != jc) {
            	jc.close();
            }
        }
    }
	
}
