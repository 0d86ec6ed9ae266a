/*
 * Loads ExtensionCache.xml from the classpath once, during class initialisation, and exposes its
 * contents as static shared lookups. ConfigItem elements become name/text pairs. The param
 * elements of the first CacheParams element and the server elements of the first servers element
 * are kept only when their state attribute is U. Typed getters convert on every call, and
 * getJedisPoolConfig assembles Redis pool limits from the parameters. Parse errors are only
 * logged, so an unreadable file shows up later as missing values rather than here.
 */
package com.jalnovia.extension.cache.core.config;

import com.jalnovia.extension.cache.core.factory.Server;
import com.jalnovia.extension.common.tools.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;

import redis.clients.jedis.JedisPoolConfig;

public class ExtensionCacheConfig {
	
	private static final Log log = LogFactory.getLog(ExtensionCacheConfig.class);
	
	private static final String _file = "ExtensionCache.xml";
		
	private static ExtensionCacheConfig _instance = null;
	
	/**
	 * Text of each ConfigItem keyed by its name attribute; a repeated name keeps the last value.
	 */
	private static Map<String,String> _configItemMap = new HashMap<String,String>();
	
	/**
	 * Holds only params whose state is U; any other state is skipped, so its getters see null.
	 */
	private static Map<String,String> _cacheParamMap = new HashMap<String,String>();
	
	/**
	 * Servers whose state is U, in file order; RedisPoolManager uses the first one in single mode.
	 */
	private static List<Server> _serverList = new ArrayList<Server>();

	static {
		// Parsing runs before the instance is created, so every getter sees the maps as loaded.
		initConfig();
		_instance = new ExtensionCacheConfig();
	}
	
	private ExtensionCacheConfig() {
		
	}
	
	/**
	 * 解析 ExtensionCache.xml 中的配置项、缓存参数和服务器配置
	 */
	private static void initConfig() {		
		InputStream in = ExtensionCacheConfig.class.getClassLoader().getResourceAsStream(_file);
		try {
			Element root = XmlUtil.parseXml(in);
			List<Element> configItems = root.elements("ConfigItem");
			Attribute attr = null;
			for (Element ele : configItems) {
				attr = ele.attribute("name");
				// A ConfigItem without a name attribute makes attr null; the resulting exception
				// ends parsing at that point, and later items and sections are not loaded.
				_configItemMap.put((String)attr.getData(),ele.getStringValue());
			}
			
			// 解析 cacheParam 
			List<Element> cacheParams = root.elements("CacheParams");
			// Only the first CacheParams element is read; if there is none, get(0) throws and the
			// servers section is never parsed.
			Element cacheParam = cacheParams.get(0);
			List<Element> params = cacheParam.elements("param");
			String paramName = null;
			String paramVal = null;
			String state = null;
			for (Element ele : params) {
				paramName = ele.attributeValue("param_name");
				paramVal = ele.attributeValue("param_value");
				state = ele.attributeValue("state");
				if ("U".equals(state)) {
					_cacheParamMap.put(paramName, paramVal);
				}
			}
			
			// 解析 server配置 
			List<Element> serverParams = root.elements("servers");
			Element serverParam = serverParams.get(0);
			List<Element> servers = serverParam.elements("server");
			String ip = null;
			String port = null;
			String requirepass = null;
			
			state = null;
			Server serverObj = null;
			for (Element ele : servers) {
				ip = ele.attributeValue("ip");
				port = ele.attributeValue("port");
				requirepass = ele.attributeValue("requirepass");
				state = ele.attributeValue("state");
				if ("U".equals(state)) {
					// A non-numeric port throws NumberFormatException, which stops parsing of the
					// remaining servers.
					serverObj = new Server(ip, Integer.valueOf(port),requirepass);
					_serverList.add(serverObj);
				}				
			}
		}catch (Exception e) {
			// The exception is logged, not rethrown, so the class still initialises with whatever
			// was parsed before the error.
			log.error("中台缓存文件ExtensionCache.xml初始化出现异常>>"+e);
		}
	}
	
	public static ExtensionCacheConfig getInstance() {
		if (null == _instance) {
			synchronized (ExtensionCacheConfig.class) {
				if (null == _instance) {
					_instance = new ExtensionCacheConfig();
				}
			}
		}
		return _instance;
	}

	public Map<String, String> getConfigItemMap() {
		return _configItemMap;
	}
	
	public String getConfigItem(String key) {
		return _configItemMap.get(key);
	}
	
	public boolean getConfigItemAsBoolean(String key) {
		// Boolean.parseBoolean treats a missing item, or any text other than true in any letter
		// case, as false.
		return Boolean.parseBoolean(_configItemMap.get(key));
	}

	public Map<String, String> getCacheParamMap() {
		return _cacheParamMap;
	}
	
	public String getCacheParamAsString(String key) {
		return _cacheParamMap.get(key);
	}
	
	public int getCacheParamAsInt(String key) {
		// A missing parameter reaches Integer.valueOf as null and throws NumberFormatException;
		// for example, MaxActive=50 gives 50.
		return Integer.valueOf(_cacheParamMap.get(key));
	}
	
	public long getCacheParamAsLong(String key) {
		return Long.valueOf(_cacheParamMap.get(key));
	}
	
	public boolean getCacheParamAsBoolean(String key) {
		return Boolean.parseBoolean(_cacheParamMap.get(key));
	}

	public boolean isZk() {
		// isZK is read as a boolean item, so an absent entry means false.
		return getConfigItemAsBoolean("isZK");
	}

	public String getZkServers() {
		return getConfigItem("zkServerList");
	}

	public String getZkCatalog() {
		return getConfigItem("zkCatalog");
	}

	public List<Server> getServers() {
		// The shared list itself is returned, so a caller that changes it affects every later
		// reader.
		return _serverList;
	}
	
	public JedisPoolConfig getJedisPoolConfig() {
		// MaxActive, MaxIdle and MaxWait must be present or NumberFormatException is thrown, while
		// a missing TestOnBorrow gives false. MaxWait is used as milliseconds.
		ExtensionCacheConfig cacheConfig = getInstance();
    	JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(cacheConfig.getCacheParamAsInt("MaxActive"));
		config.setMaxIdle(cacheConfig.getCacheParamAsInt("MaxIdle"));
		config.setMaxWaitMillis(cacheConfig.getCacheParamAsInt("MaxWait"));
		config.setTestOnBorrow(cacheConfig.getCacheParamAsBoolean("TestOnBorrow"));
		return config;
	}

	
}
