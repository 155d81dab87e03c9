/*
 * Supplies the ik_max_word analyzer as a one-key JSON fragment that is merged into a field
 * mapping.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class IkMaxWordAnalyzer implements Analyzer {
    @Override
    public JSONObject toJSon() {
        JSONObject json = new JSONObject();
        json.put("analyzer", "ik_max_word");
        return json;
    }
}
