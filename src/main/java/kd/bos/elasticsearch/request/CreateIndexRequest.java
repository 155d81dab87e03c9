/*
 * Builds a PUT request on the index name. Its JSON body carries optional settings and mappings.
 * Each setting is copied only when non-null, under the key given by ESKeyMapJavaFieldEnum.
 * Mappings are wrapped in the type name for servers up to version 6 and written flat afterwards.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.elasticsearch.common.ESKeyMapJavaFieldEnum;

public class CreateIndexRequest extends ESRequest {

    public CreateIndexRequest(String index, Mapping mapping, Settings settings, Map<String, String> params, int esServerVersion) {
        this.endpoint = index;
        this.data = createData(mapping, settings, esServerVersion);
        this.requestType = RequestType.PUT;
        this.contentType = ContentType.JSON;
        this.params = params;
    }

    private String createData(Mapping mapping, Settings settings, int esServerVersion) {
        JSONObject data = new JSONObject();
        // A Settings object whose values are all null still writes an empty "settings" object.
        if (settings != null) {
            JSONObject settingsJson = new JSONObject();
            if (settings.getMaxResultWindow() != null) {
                settingsJson.put(ESKeyMapJavaFieldEnum.SETTINGS_MAX_RESULT_WINDOW.getEsKey(), settings.getMaxResultWindow());
            }
            if (settings.getNumberOfReplicas() != null) {
                settingsJson.put(ESKeyMapJavaFieldEnum.SETTINGS_NUMBER_OF_REPLICAS.getEsKey(), settings.getNumberOfReplicas());
            }
            if (settings.getNumberOfShards() != null) {
                settingsJson.put(ESKeyMapJavaFieldEnum.SETTINGS_NUMBER_OF_SHARDS.getEsKey(), settings.getNumberOfShards());
            }
            if (settings.getTotalFieldsLimit() != null) {
                settingsJson.put(ESKeyMapJavaFieldEnum.SETTINGS_TOTAL_FIELDS_LIMIT.getEsKey(), settings.getTotalFieldsLimit());
            }
            data.put("settings", settingsJson);
        }

        if (mapping != null) {
            JSONObject mappingJson = new JSONObject();
            List<ESProperty> properties = mapping.getProperties();
            // With no properties, the body still holds an empty "mappings" object and no type
            // name.
            if (properties != null && properties.size() > 0) {
                JSONObject propertiesJson = new JSONObject();
                for (ESProperty esProperty : properties) {
                    propertiesJson.put(esProperty.getName(), esProperty.toFieldJson());
                }
                // Example: type "doc" with a field "name" gives
                // {"doc":{"properties":{"name":...}}} at version 6 or below, and
                // {"properties":{"name":...}} from version 7.
                if (esServerVersion <= 6) {
                    JSONObject typeJson = new JSONObject();
                    typeJson.put("properties", propertiesJson);
                    mappingJson.put(mapping.getType(), typeJson);
                } else {
                    mappingJson.put("properties", propertiesJson);
                }
            }
            data.put("mappings", mappingJson);
        }
        return data.toJSONString();
    }
}
