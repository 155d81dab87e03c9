/*
 * Builds and caches Elasticsearch high-level REST clients per region from settings held in JVM
 * system properties. On a cache miss in getEsClient, getServerConfig parses the region's property
 * text into a flat map. getRestHighLevelClient turns its host list into HttpHost entries, and
 * createRestHighLevelClient adds TLS trust, optional basic credentials and timeouts before
 * wrapping the low-level client in a BosRestHighLevelClient.
 */
package kd.bos.elasticsearch.factory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import kd.bos.elasticsearch.client.BosRestHighLevelClient;
import kd.bos.elasticsearch.common.EsConstants;
import kd.bos.encrypt.Encrypters;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

public class ElasticSearchFactory {

    /**
     * Region-to-client cache shared by all callers; nothing in this class removes entries, so a
     * region keeps its first client.
     */
    private static ConcurrentHashMap<String, RestHighLevelClient> highLevelMap = new ConcurrentHashMap<>();

    public ElasticSearchFactory(){
    }

    public static RestHighLevelClient getEsClient(String region){
        // computeIfAbsent builds at most one client per region even under concurrent calls; if
        // building throws, nothing is stored and the next call tries again.
        return highLevelMap.computeIfAbsent(region, k -> {
            return getRestHighLevelClient(region);
        });
    }

    private static RestHighLevelClient getRestHighLevelClient(String region) {
        Map<String, String> map = getServerConfig(region);
        String userName = map.get("username");
        String pwd = map.get("password");
        String host = map.get("host");
        String schema = map.get("schema");
        String certPath = map.get("certPath");
        String certPassword = map.get("certPassword");
        List<HttpHost> hosts = new ArrayList<>(3);
        // host is a comma-separated list of ip:port pairs. For example, "node1:9200,node2:9201"
        // gives two HttpHost entries with the configured schema; an entry without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        String[] hostArr = host.split(",");

        for (String s : hostArr) {
            String[] ipAndPort = s.split(":");
            hosts.add(new HttpHost(ipAndPort[0], Integer.parseInt(ipAndPort[1]), schema));
        }

        return createRestHighLevelClient(hosts.toArray(new HttpHost[hosts.size()]), userName, pwd, schema, certPath, certPassword);
    }

    private static RestHighLevelClient createRestHighLevelClient(HttpHost[] httpHosts, String userName, String password, String schema, String certPath, String certPassword) {
         // Local holder so the finally block can close the trust store stream whether loading
         // succeeded, failed, or never opened it; close errors are ignored.
         class TrustStoreStream {
            private InputStream inputStream = null;

            void close() {
                if (this.inputStream != null) {
                    try {
                        this.inputStream.close();
                    } catch (IOException e) {
                    }
                }

            }
        }

        SSLContext sslContext;
        TrustStoreStream closeable = new TrustStoreStream();

        try {
            // TLS is set up only for the exact lowercase value "https"; any other schema leaves
            // the SSL context null.
            if ("https".equals(schema)) {
                SSLContextBuilder sslContextBuilder;
                // Without a certificate path the platform default SSL context is used; otherwise
                // the PKCS12 trust store at certPath is loaded after its password is decoded with
                // Encrypters.decode.
                if (StringUtils.isEmpty(certPath)) {
                    sslContext = SSLContexts.createDefault();
                } else {
                    Path trustStorePath = Paths.get(certPath);
                    KeyStore trustStore = KeyStore.getInstance("pkcs12");
                    certPassword = Encrypters.decode(certPassword);
                    closeable.inputStream = Files.newInputStream(trustStorePath);
                    trustStore.load(closeable.inputStream, certPassword.toCharArray());
                    sslContextBuilder = SSLContexts.custom().loadTrustMaterial(trustStore, null);
                    sslContext = sslContextBuilder.build();
                }
            } else {
                sslContext = null;
            }
        } catch (Exception e) {
            // Any failure while reading the trust store, such as a missing file, a bad or missing
            // password or a bad store, is rethrown as KDException naming the path.
            throw new KDException(BosErrorCode.bosElasticSearch, "elasticsearch trust store " + certPath + " can't be loaded.", e);
        } finally {
            closeable.close();
        }

        // Copied into a final local because sslContext is assigned on several branches, and the
        // lambdas below can capture only an effectively final variable.
        SSLContext fSSLcontext = sslContext;
        RestClientBuilder restClientBuilder;
        // Basic credentials are attached only when both username and password are present. The
        // stored password is decoded first, and AuthScope.ANY applies it to every host.
        if (userName != null && password != null) {
            password = Encrypters.decode(password);
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
            // Retry, connect and socket timeouts come from system properties and default to 300000
            // ms, which is five minutes.
            restClientBuilder = RestClient.builder(httpHosts).setMaxRetryTimeoutMillis(getEsMaxRetryTimeOut()).setHttpClientConfigCallback((httpClientBuilder) -> {
                httpClientBuilder.disableAuthCaching();
                httpClientBuilder.setSSLContext(fSSLcontext);
                return httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }).setRequestConfigCallback((requestConfigBuilder) -> {
                return requestConfigBuilder.setConnectTimeout(getEsConnectTimeOut()).setSocketTimeout(getEsSocketTimeOut());
            });
            RestClient restClient = restClientBuilder.build();
            // The close action given to BosRestHighLevelClient closes the low-level RestClient;
            // the empty list adds no extra entries.
            return new BosRestHighLevelClient(restClient, (client) -> {
                client.close();
            }, Collections.emptyList());
        } else {
            // Same setup as above but without a credentials provider.
            restClientBuilder = RestClient.builder(httpHosts).setMaxRetryTimeoutMillis(getEsMaxRetryTimeOut()).setHttpClientConfigCallback((httpClientBuilder) -> {
                httpClientBuilder.disableAuthCaching();
                httpClientBuilder.setSSLContext(fSSLcontext);
                return httpClientBuilder;
            }).setRequestConfigCallback((requestConfigBuilder) -> {
                return requestConfigBuilder.setConnectTimeout(getEsConnectTimeOut()).setSocketTimeout(getEsSocketTimeOut());
            });
            RestClient restClient = restClientBuilder.build();
            return new BosRestHighLevelClient(restClient, (client) -> {
                client.close();
            }, Collections.emptyList());
        }
    }

    private static int getEsConnectTimeOut() {
        return Integer.getInteger("elasticsearch.server.connectTimeOut", 300000);
    }

    private static int getEsSocketTimeOut() {
        return Integer.getInteger("elasticsearch.server.socketTimeOut", 300000);
    }

    private static int getEsMaxRetryTimeOut() {
        return Integer.getInteger("elasticsearch.server.maxRetryTimeOut", 300000);
    }


    /**
     * Reads the system property elasticsearch.server.<region>, whose value is Java properties text
     * with one key=value per line, and returns a normalized map that always has a host entry.
     */
    public static Map<String, String> getServerConfig(String region) {
        String key = "elasticsearch.server." + region;
        String value = System.getProperty(key);
        // An unset or empty property means the region has no settings, so the method fails at
        // once.
        if (StringUtils.isEmpty(value)) {
            throw new KDException(BosErrorCode.bosElasticSearch, new Object[]{key + " the fulltext service is not configured."});
        } else {
            Map<String, String> result = new HashMap<>();
            Properties prop = new Properties();
            StringReader reader = new StringReader(value);

            try {
                prop.load(reader);
            } catch (IOException e) {
                throw new KDException(BosErrorCode.bosElasticSearch, key + " configuration resolution error.", e);
            }

            String host = prop.getProperty("host");
            // Legacy form builds host from ip and a port. For example, ip=Node1, httpport=9200 and
            // port=9300 store ip "node1", httpport "9200", port "9300" and host "node1:9200"; with
            // only port=9300, that value serves as both port and host port.
            if (StringUtils.isEmpty(host)) {
                String ipStr = prop.getProperty("ip");
                if (StringUtils.isEmpty(ipStr)) {
                    throw new KDException(BosErrorCode.bosElasticSearch, new Object[]{key + " configuration error: ip or host can't be all empty."});
                } else {
                    result.put("ip", ipStr.trim().toLowerCase());
                    String httpPortStr = prop.getProperty("httpport");
                    if (StringUtils.isEmpty(httpPortStr)) {
                        httpPortStr = prop.getProperty("port");
                        if (StringUtils.isEmpty(httpPortStr)) {
                            throw new KDException(BosErrorCode.bosElasticSearch, new Object[]{key + " configuration error: port or httpport can't be all empty."});
                        } else {
                            result.put("port", httpPortStr.trim());
                        }
                    } else {
                        result.put("httpport", httpPortStr.trim());
                    }

                    // When set, port is written again under "port", so with both keys present the
                    // host uses httpport while "port" keeps the server port.
                    String serverPort = prop.getProperty("port");
                    if (StringUtils.isNotEmpty(serverPort)) {
                        result.put("port", serverPort.trim());
                    }

                    host = ipStr + ":" + httpPortStr;
                }
            }

            result.put("host", host.trim().toLowerCase());
            String username = prop.getProperty("username");
            // username and password are stored only when present, and that choice picks the
            // authenticated or anonymous branch in createRestHighLevelClient.
            if (username != null) {
                result.put("username", username);
            }

            String password = prop.getProperty("password");
            if (password != null) {
                result.put("password", password);
            }

            // The remaining keys always get an entry: schema defaults to http, enable to "true",
            // index to the lowercased region, clustername to "elasticsearch", and the sizing keys
            // to EsConstants values; certPath and certPassword may be null.
            result.put("schema", prop.getProperty("schema", "http"));
            result.put("certPath", prop.getProperty("certPath"));
            result.put("certPassword", prop.getProperty("certPassword"));
            String enableStr = prop.getProperty("enable", "true");
            result.put("enable", enableStr.trim().toLowerCase());
            String indexStr = prop.getProperty("index", region);
            result.put("index", indexStr.trim().toLowerCase());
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
    }
}
