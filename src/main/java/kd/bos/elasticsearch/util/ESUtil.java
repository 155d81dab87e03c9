/*
 * Reads one region's search-server settings from a JVM system property holding properties-format
 * text, and normalises them into a string map with defaults filled in. createHosts and
 * getIndexSettings take that map to build the HTTP host list and the index settings. The region
 * overload of getIndexSettings runs both steps in turn.
 */
package kd.bos.elasticsearch.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.elasticsearch.common.EsConstants;
import kd.bos.elasticsearch.request.Settings;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;

import org.apache.http.HttpHost;

/**
 * 工具类
 *
 */
public class ESUtil {
	/**
	 * 获得全文检索的连接配置，配置为properties格式，如 host、ip、port、httpport、username、password 等。
	 * host-可以是集群,IP,域名；未配置host时由ip和httpport(或port)组成。
	 * username-提供accesskey时的用户名 password-提供accesskey时的密码
	 */
	public static Map<String, String> getServerConfig(String region) {
		// For a region named demo, this reads the system property elasticsearch.server.demo.
		String key = "elasticsearch.server." + region;

		String value = System.getProperty(key);

		// A missing or empty property throws KDException; no defaults are used in that case.
		if (StringUtils.isEmpty(value)) {
			throw new KDException(BosErrorCode.bosElasticSearch, new Object[] {
					key + " the fulltext service is not configured." });
		}

		Map<String, String> result = new HashMap<String, String>();
		Properties prop = new Properties();
		StringReader reader = new StringReader(value);
		try {
			prop.load(reader);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.bosElasticSearch, key + " configuration resolution error.", e);
		}

		// When host is set, ip, port and httpport are not copied into the result at all.
		String host = prop.getProperty("host");
		if (StringUtils.isEmpty(host)) {
			String ipStr = prop.getProperty("ip");
			if (StringUtils.isEmpty(ipStr)) {
				throw new KDException(BosErrorCode.bosElasticSearch,
						new Object[] { key + " configuration error: ip or host can't be all empty." });
			}
			result.put("ip", ipStr.trim().toLowerCase());

			String httpPortStr = prop.getProperty("httpport");
			if (StringUtils.isEmpty(httpPortStr)) {
				httpPortStr = prop.getProperty("port");
				if (StringUtils.isEmpty(httpPortStr)) {
					throw new KDException(BosErrorCode.bosElasticSearch,
							new Object[] { key + " configuration error: port or httpport can't be all empty." });
				}
				result.put("port", httpPortStr.trim());
			} else {
				result.put("httpport", httpPortStr.trim());
			}

			// port is recorded whenever it is set, even when httpport supplied the host port.
			String serverPort = prop.getProperty("port");
			if (StringUtils.isNotEmpty(serverPort)) {
				result.put("port", serverPort.trim());
			}

			host = ipStr + ":" + httpPortStr;
		}
		// A comma-separated cluster list stays in this one string, and createHosts splits it.
		result.put("host", host.trim().toLowerCase());

		// username and password are added only when present and are not trimmed, so absent ones
		// are missing keys rather than null values.
		String username = prop.getProperty("username");
		if (username != null) {
			result.put("username", username);
		}

		String password = prop.getProperty("password");
		if (password != null) {
			result.put("password", password);
		}

		result.put("schema", prop.getProperty("schema", "http"));
		// These two keys are always put, holding null when the setting is absent.
		result.put("certPath", prop.getProperty("certPath"));
		result.put("certPassword", prop.getProperty("certPassword"));

		String enableStr = prop.getProperty("enable", "true");
		result.put("enable", enableStr.trim().toLowerCase());

		// The index name defaults to the region, lowercased.
		String indexStr = prop.getProperty("index", region);
		result.put("index", indexStr.trim().toLowerCase());

		// The cluster name and the numeric settings are stored untrimmed, with defaults taken from
		// EsConstants.
		String clusterNameStr = prop.getProperty("clustername", "elasticsearch");
		result.put("clustername", clusterNameStr);
		String totalFieldsStr = prop.getProperty("totalfields", String.valueOf(EsConstants.DEFAULT_TOTAL_FIELDS));
		result.put("totalfields", totalFieldsStr);
		String shardsNumberStr = prop.getProperty("shardsnumber", String.valueOf(EsConstants.DEFAULT_SHARDS_NUMBER));
		result.put("shardsnumber", shardsNumberStr);
		String replicasNumberStr = prop.getProperty("replicasnumber", String.valueOf(EsConstants.DEFAULT_REPLICAS_NUMBER));
		result.put("replicasnumber", replicasNumberStr);

		return result;
	}

	public static HttpHost[] createHosts(Map<String, String> configMap) {
		// The map must hold host, because a null value makes split throw NullPointerException. For
		// example, "a:9200,b:9201" gives two hosts.
		String host = configMap.get("host");

		List<HttpHost> hosts = new ArrayList<HttpHost>(3);

		// Each comma-separated entry must be name:port. A missing port throws
		// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException. Every host
		// gets the configured schema, http when there is none.
		String[] hostArr = host.split(",");
		for (String s : hostArr) {
			String[] ipAndPort = s.split(":");
			hosts.add(new HttpHost(ipAndPort[0], Integer.parseInt(ipAndPort[1]), configMap.get("schema")));
		}
		return hosts.toArray(new HttpHost[hosts.size()]);
	}

	/**
	 * Get Index Settings for both create index and met(shard & replica)
	 */
	public static Settings getIndexSettings(Map<String, String> configMap) {
		// A null or empty map returns the empty settings unchanged.
		Settings settings = Settings.build();
		if ((configMap != null) && (configMap.size() > 0)) {
			String numberOfReplicas = configMap.get(EsConstants.SERVER_REPLICAS_NUMBER);
			// Blank values are skipped, and a non-numeric value throws NumberFormatException. The
			// same holds for the shards and total-fields values below.
			if ((numberOfReplicas != null) && (numberOfReplicas.trim().length() > 0)) {
				settings.numberOfReplicas(Integer.parseInt(numberOfReplicas));
			}

			String numberOfShards = configMap.get(EsConstants.SERVER_SHARDS_NUMBER);
			if ((numberOfShards != null) && (numberOfShards.trim().length() > 0)) {
				settings.numberOfShards(Integer.parseInt(numberOfShards));
			}

			String totalFieldsLimit = configMap.get(EsConstants.SERVER_TOTAL_FIELDS);
			if ((totalFieldsLimit != null) && (totalFieldsLimit.trim().length() > 0)) {
				settings.totalFieldsLimit(Integer.parseInt(totalFieldsLimit));
			}
		}
		return settings;
	}

	/**
	 * Get setting by region
	 */
	public static Settings getIndexSettings(String region) {
		// Throws KDException through getServerConfig when the region is not configured.
		Map<String, String> configMap = getServerConfig(region);
		return getIndexSettings(configMap);
	}

	private static int getMaxMatchSize() {
		// Reads fulltext.maxmatchsize, falling back to the EsConstants default. A non-numeric
		// value throws NumberFormatException.
		String sizeStr = System.getProperty("fulltext.maxmatchsize", EsConstants.DEFULT_MAX_MATCH_SIZE);
		return Integer.parseInt(sizeStr);
	}
}
