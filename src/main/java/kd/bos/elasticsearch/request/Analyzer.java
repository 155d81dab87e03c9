/*
 * Contract for analyzers that render their settings as a fastjson object.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Elasticsearch全文检索分词器
 *
 */
public interface Analyzer {

    JSONObject toJSon();
}
