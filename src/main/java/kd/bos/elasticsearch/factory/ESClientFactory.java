/*
 * Caches one ESRestClient per configuration key in a static ConcurrentHashMap, so all callers with
 * the same key share one client. The region overloads build an ESConfig from the map that
 * ESUtil.getServerConfig returns and then use the same cache.
 */
package kd.bos.elasticsearch.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.elasticsearch.client.ESRestClient;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.util.ESUtil;

public class ESClientFactory {
    private static final Map<String, ESRestClient> clientMap= new ConcurrentHashMap<>();
    
    public static ESRestClient getClient(ESConfig config) {
        String key = config.getKey();
        ESRestClient esClient = clientMap.get(key);
        if (esClient == null) {
            esClient = new ESRestClient(config);
            // putIfAbsent settles races: when two threads miss at once, only the first client is
            // stored, and the other thread closes its own client and returns the stored one.
            ESRestClient newClient = clientMap.putIfAbsent(key, esClient);
            if (newClient != null) {
                // another thread registered a client first: discard ours and use theirs
                try {
                    if (esClient != null) {
                        esClient.close();
                    }
                } catch(Exception e) {}
                esClient = newClient;
            }
        }
        return esClient;
    }
    
    public static ESRestClient getClient(String region) {
        return getClient(getConfig(region));
    }
    
    /**
     * Only drops the cache entry, so the next getClient for that key builds and stores a fresh
     * client.
     */
    public static void clearClient(ESConfig config) {
        clientMap.remove(config.getKey());
    }
    
    public static void clearClient(String region) {
        clientMap.remove(getConfig(region).getKey());
    }
    
    private static ESConfig getConfig(String region) {
        Map<String,String> serverConfig = ESUtil.getServerConfig(region);
        return new ESConfig(serverConfig.get("host"), serverConfig.get("username"), serverConfig.get("password"),
                serverConfig.get("schema"), serverConfig.get("certPath"), serverConfig.get("certPassword"));
    }
}
