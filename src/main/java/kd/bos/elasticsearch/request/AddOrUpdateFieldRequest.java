/*
 * Builds a PUT request that adds or updates field mappings on an existing index by writing each
 * ESProperty into a properties object.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class AddOrUpdateFieldRequest extends ESRequest {

    public AddOrUpdateFieldRequest(String index, Mapping mapping, Map<String, String> params, int esServerVersion) {
        String endpointPrefix = index + "/_mapping";
        // Servers at version 6 or below take the mapping type in the path, as in
        // "orders/_mapping/doc"; later versions use "orders/_mapping".
        this.endpoint = esServerVersion <= 6 ? endpointPrefix + "/" + mapping.getType() : endpointPrefix; 
        this.data = createData(mapping);
        this.requestType = RequestType.PUT;
        this.contentType = ContentType.JSON;
        this.params = params;
    }

    private String createData(Mapping mapping) {
        JSONObject data = new JSONObject();
        if (mapping != null) {
            List<ESProperty> properties = mapping.getProperties();
            // A null mapping or an empty property list gives the body "{}".
            if (properties != null && properties.size() > 0) {
                JSONObject propertiesJson = new JSONObject();
                for (ESProperty esProperty : properties) {
                    propertiesJson.put(esProperty.getName(), esProperty.toFieldJson());
                }
                data.put("properties", propertiesJson);
            }
        }
        return data.toJSONString();
    }
}
