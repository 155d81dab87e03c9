/*
 * Supplies the standard analyzer as a one-key JSON fragment, {"analyzer":"standard"}, for field
 * mappings.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class StandardAnalyzer implements Analyzer {
    @Override
    public JSONObject toJSon() {
        JSONObject json = new JSONObject();
        json.put("analyzer", "standard");
        return json;
    }
}
