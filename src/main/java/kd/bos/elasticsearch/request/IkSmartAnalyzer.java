/*
 * Supplies the ik_smart analyzer as a one-key JSON fragment, {"analyzer":"ik_smart"}, for a field
 * mapping.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

public class IkSmartAnalyzer implements Analyzer {
    @Override
    public JSONObject toJSon() {
        JSONObject json = new JSONObject();
        json.put("analyzer", "ik_smart");
        return json;
    }
}
