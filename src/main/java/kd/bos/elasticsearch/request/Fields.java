/*
 * Describes one sub-field of a mapped field and renders it as {suffix: {type, analyzer?,
 * ignore_above?}}. The suffix and type are fixed at construction. The analyzer and ignoreAbove are
 * optional and are written only when set.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 字段的多字段(fields)定义，以suffix为key
 */
public class Fields {
    private String suffix; // {"keyword":"xxx"} 这里面的key
    private DataType type; // type
    private Analyzer analyzer;

    private Long ignoreAbove;

    // "keyword": {
    // "type": "keyword",
    // "ignore_above": 256, // 指定个数，如果字段的超过这个个数，那么这个字段将不会被加入倒排索引
    // "analyzer": "ik_max_word" // 指定分词器
    // }
    public Fields(String suffix, DataType type) {
        this.suffix = suffix;
        this.type = type;
    }

    public String getSuffix() {
        return suffix;
    }

    public DataType getType() {
        return type;
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public Long getIgnoreAbove() {
        return ignoreAbove;
    }

    public void setIgnoreAbove(Long ignoreAbove) {
        this.ignoreAbove = ignoreAbove;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JSONObject propertiesJson = new JSONObject();
        // type must be non-null here, because getEsType is called on it without a check.
        propertiesJson.put("type", this.type.getEsType());

        //如果分词器有值
        if (analyzer != null) {

            JSONObject jsonObject = analyzer.toJSon();
            // The analyzer's keys are merged flat into the same object, so a keyword suffix with
            // IkSmartAnalyzer yields {"keyword":{"type":...,"analyzer":"ik_smart"}}.
            propertiesJson.putAll(jsonObject);
        }

        //如果字段最大字符数(字符)有值则设置
        if (this.ignoreAbove != null) {
            propertiesJson.put("ignore_above", this.ignoreAbove);
        }

        json.put(this.suffix, propertiesJson);
        return json;
    }


}
