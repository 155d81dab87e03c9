/*
 * Supplies a JSON fragment that names search_analyzer as a field's analyzer, for merging into the
 * field mapping.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class SearchAnalyzer implements Analyzer {
    @Override
    public JSONObject toJSon() {
        JSONObject json = new JSONObject();
        json.put("analyzer", "search_analyzer");
        return json;
    }
}
