/*
 * Holds configuration key names and default values for the Elasticsearch server settings.
 */
package kd.bos.elasticsearch.common;

/**
 * Es中常量定义
 */

public class EsConstants {

    /**
     * Common prefix for the server configuration keys; the shorter constants that follow are bare
     * key names.
     */
    public static final String SERVER_PREFIX = "elasticsearch.server";
    public static final String SERVER_IP = "ip";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_HTTP_PORT = "httpport";
    public static final String SERVER_INDEX = "index";
    public static final String SERVER_ENABLE = "enable";
    public static final String SERVER_CLUSTERNAME = "clustername";
    public static final String SERVER_TOTAL_FIELDS = "totalfields";
    public static final String SERVER_SHARDS_NUMBER = "shardsnumber";
    public static final String SERVER_REPLICAS_NUMBER = "replicasnumber";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PW = "password";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_SCHEMA = "schema";
    public static final String SERVER_CERT_PATH = "certPath";
    public static final String SERVER_CERT_PWD = "certPassword";
    /**
     * Defaults for field limit, shard count and replica count, the kinds of index settings also
     * listed in ESKeyMapJavaFieldEnum.
     */
    public static final int DEFAULT_TOTAL_FIELDS = 8000;
    public static final int DEFAULT_SHARDS_NUMBER = 5;
    public static final int DEFAULT_REPLICAS_NUMBER = 2;
    /**
     * Kept as a String, unlike the int defaults above.
     */
    public static final String DEFULT_MAX_MATCH_SIZE = "100000";// 默认最大匹配数
    public static final String MAX_MATCH_SIZE_STR = "fulltext.maxmatchsize";// 最大匹配数配置项
    public static final String RETRY_SIZE_KEY = "elasticsearch.retry";
    /**
     * The error type Elasticsearch reports when an index being created already exists.
     */
    public static final String INDEX_ALREADY_EXISTS = "resource_already_exists_exception";
}
