package kd.bos.elasticsearch.request;

/**
 * 索引别名
 *
 */
public class Aliases {
}
