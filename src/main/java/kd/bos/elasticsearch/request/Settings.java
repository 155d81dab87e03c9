/*
 * Collects optional index settings through a chained builder and renders only the set values into
 * a settings JSON. The JSON layout depends on the server's major version. Callers start with
 * build(), chain the setters, then call toJsonObject with the version. Unset values are left out
 * entirely. UpdateSettingRequest wraps the result under "index" for versions above 6.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class Settings {
    private Settings(){}
    private Integer totalFieldsLimit;
    private Integer numberOfReplicas;
    private Integer numberOfShards;
    private Integer maxResultWindow;
    public static Settings build(){
        return new Settings();
    }
    public Settings totalFieldsLimit(Integer totalFieldsLimit){
        this.totalFieldsLimit = totalFieldsLimit;
        return this;
    }
    public Settings numberOfReplicas(Integer numberOfReplicas){
        this.numberOfReplicas = numberOfReplicas;
        return this;
    }
    public Settings numberOfShards(Integer numberOfShards){
        this.numberOfShards = numberOfShards;
        return this;
    }
    public Settings maxResultWindow(Integer maxResultWindow){
        this.maxResultWindow = maxResultWindow;
        return this;
    }

    public Integer getTotalFieldsLimit() {
        return totalFieldsLimit;
    }

    public Integer getNumberOfReplicas() {
        return numberOfReplicas;
    }

    public Integer getNumberOfShards() {
        return numberOfShards;
    }

    public Integer getMaxResultWindow() {
        return maxResultWindow;
    }

    /**
     * For version 6 or lower, total_fields goes under index.mapping while the other keys stay at
     * the top level; for example, totalFieldsLimit 2000 and numberOfReplicas 1 give
     * {"index":{"mapping":{"total_fields":{"limit":2000}}},"number_of_replicas":1}.
     */
    public JSONObject toJsonObject(int esVersion) {
        JSONObject json = new JSONObject();
        if (esVersion <= 6) {
            if (this.getTotalFieldsLimit() != null) {
                JSONObject mapping = new JSONObject();
                JSONObject totalFields = new JSONObject();
                totalFields.put("limit", this.getTotalFieldsLimit());
                mapping.put("total_fields", totalFields);
                JSONObject index = new JSONObject();
                index.put("mapping", mapping);
                json.put("index", index);
            }
        } else {
            // Above version 6 the limit goes under a top-level mapping key, because the caller
            // adds the index wrapper.
            if (this.getTotalFieldsLimit() != null) {
                JSONObject mapping = new JSONObject();
                JSONObject totalFields = new JSONObject();
                totalFields.put("limit", this.getTotalFieldsLimit());
                mapping.put("total_fields", totalFields);
                json.put("mapping", mapping);
            }
        }
        // The shard count is written only for version 6 or lower and is dropped above that.
        if (this.getNumberOfShards() != null && esVersion <= 6) {
            json.put("number_of_shards", this.getNumberOfShards());
        }
        if (this.getNumberOfReplicas() != null) {
            json.put("number_of_replicas", this.getNumberOfReplicas());
        }
        if (this.getMaxResultWindow() != null) {
            json.put("max_result_window", this.getMaxResultWindow());
        }
        return json;
    }
}
