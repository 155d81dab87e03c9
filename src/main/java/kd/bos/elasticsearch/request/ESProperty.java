/*
 * Describes one index field by its name and DataType, plus an optional length limit, date format,
 * sub-fields and analyzers set after construction. toFieldJson turns it into the per-field mapping
 * object that the index creation and mapping update requests place under "properties".
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class ESProperty {

    private String name;
    private DataType type;
    private Long ignoreAbove;           // 超过该长度将不被索引
    private String format;              // date类型时使用
    private Fields fields;              // 当附加数据类型时
    private Analyzer analyzer;          // 全文检索分词器
    private Analyzer searchAnalyzer;
    private Analyzer searchQuoteAnalyzer;

    public ESProperty(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    public Long getIgnoreAbove() {
        return ignoreAbove;
    }

    public void setIgnoreAbove(Long ignoreAbove) {
        this.ignoreAbove = ignoreAbove;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public Analyzer getSearchAnalyzer() {
        return searchAnalyzer;
    }

    public void setSearchAnalyzer(Analyzer searchAnalyzer) {
        this.searchAnalyzer = searchAnalyzer;
    }

    public Analyzer getSearchQuoteAnalyzer() {
        return searchQuoteAnalyzer;
    }

    public void setSearchQuoteAnalyzer(Analyzer searchQuoteAnalyzer) {
        this.searchQuoteAnalyzer = searchQuoteAnalyzer;
    }

    /**
     * Always writes type, then adds ignore_above, format and fields only when set. For example,
     * KEYWORD with ignoreAbove 256 gives {"type":"keyword","ignore_above":256}. An empty format is
     * skipped, and a null type throws NullPointerException.
     */
    public JSONObject toFieldJson() {
        JSONObject fieldJson = new JSONObject();
        fieldJson.put("type", type.getEsType());
        if (ignoreAbove != null) {
            fieldJson.put("ignore_above", ignoreAbove);
        }
        if (format != null && format.length() > 0) {
            fieldJson.put("format", format);
        }
        if (fields != null) {
            fieldJson.put("fields", fields.toJsonObject());
        }
        return fieldJson;
    }
}
