/*
 * Carries the connection parameters for one Elasticsearch cluster and, in static fields, the pool
 * and timeout limits shared by every client. The static limits start at built-in defaults and are
 * registered with ConfigurationUtil.observeInteger, whose callbacks overwrite them. ESRestClient
 * reads them through the static getters while building a client. Constructors set the instance
 * fields, and settings is the only one with a setter.
 */
package kd.bos.elasticsearch.config;

import java.util.Map;

import kd.bos.util.ConfigurationUtil;

/**
 *
 * <p>
 *     <li>hosts:  hostname:port,
 */

public class ESConfig {

    private String hosts;

    private String userName;

    private String np;

    private String schema;

    private String certPath;

    private String certPassword;

    /**
     * Static, so a single value applies to every config and every client built from one.
     */
    private static int maxPerRouteConn = 10;

    private static int maxTotalConn = 100;

    /**
     * Milliseconds, the unit the HTTP client's request config takes, so 5000 is five seconds.
     */
    private static int socketTimeout = 5000;

    private static int queryTimeout = 300000;

    private static int connectionTimeout = 60000;

    static  {
        // Each key is observed with the field's current value as its default, and the callback
        // writes any new value straight into the static field.
        ConfigurationUtil.observeInteger("es.query_timeout", queryTimeout, v -> queryTimeout = v);
        ConfigurationUtil.observeInteger("es.socket_timeout", socketTimeout, v -> socketTimeout = v);
        ConfigurationUtil.observeInteger("es.connection_timeout", connectionTimeout, v -> connectionTimeout = v);
        ConfigurationUtil.observeInteger("es.max_total_conn", maxTotalConn, v -> maxTotalConn = v);
        ConfigurationUtil.observeInteger("es.max_per_route_conn", maxPerRouteConn, v -> maxPerRouteConn = v);
    }

    /**
     * Fields a constructor doesn't take stay null; a null schema makes ESRestClient use http, and
     * a null user name skips authentication.
     */
    public ESConfig(String hosts) {
        this.hosts = hosts;
    }

    public ESConfig(String hosts,String schema) {
        this.hosts = hosts;
        this.schema = schema;
    }

    public ESConfig(String hosts, String userName, String np) {
        this.hosts = hosts;
        this.userName = userName;
        this.np = np;
    }

    public ESConfig(String hosts,String schema, String userName, String np) {
        this.hosts = hosts;
        this.userName = userName;
        this.np = np;
        this.schema = schema;
    }

    public ESConfig(String hosts, String userName, String np, String schema, String certPath, String certPassword) {
        this.hosts = hosts;
        this.userName = userName;
        this.np = np;
        this.schema = schema;
        this.certPath = certPath;
        this.certPassword = certPassword;
    }

    private Map<String, Object> settings;

    public String getHosts() {
        return hosts;
    }

    public String getUserName() {
        return userName;
    }

    public String getNp() {
        return np;
    }

    public String getSchema() {
        return schema;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public static int getMaxPerRouteConn() {
        return maxPerRouteConn;
    }

    public static int getMaxTotalConn() {
        return maxTotalConn;
    }

    public static int getSocketTimeout() {
        return socketTimeout;
    }

    public static int getQueryTimeout() {
        return queryTimeout;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Joins hosts, user name and schema with colons, using empty text for null, e.g. hosts
     * "node1:9200", no user and schema "https" give "node1:9200::https". The password and
     * certificate fields are not part of it.
     */
    public String getKey() {
        return hosts + ":" + (userName == null ? "" : userName) + ":" + (schema == null ? "" : schema);
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }
}
