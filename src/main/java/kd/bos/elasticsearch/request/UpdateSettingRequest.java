/*
 * Builds a PUT request to the index's _settings endpoint whose body is the version-specific JSON
 * from Settings.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 更新设置请求
 */
public class UpdateSettingRequest extends ESRequest {
    public UpdateSettingRequest(String index, Settings settings, Map<String, String> params, int esServerVersion) {
        this.endpoint = index + "/_settings";
        this.data = createData(settings, esServerVersion);
        this.requestType = RequestType.PUT;
        this.contentType = ContentType.JSON;
        this.params = params;
    }

    private String createData(Settings settings, int esServerVersion) {
        JSONObject json = new JSONObject();
        if (settings != null) {
            json = settings.toJsonObject(esServerVersion);
        }
        // Above version 6 the settings are wrapped in an "index" object, so null settings send
        // {"index":{}}; at version 6 or lower, null settings send just {}.
        if (esServerVersion > 6) {
            JSONObject index = new JSONObject();
            index.put("index", json);
            return index.toJSONString();
        }
        return json.toJSONString();
    }
}
