/*
 * Builds a bulk POST that deletes documents by id from one index.
 */
package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class DeleteRequest extends ESRequest {
    
    public DeleteRequest(String index, List<Object> pks, Map<String, String> params, int esServerVersion, String type) {
        this.endpoint = index + "/_bulk";
        this.data = createData(index, pks, esServerVersion, type);
        this.requestType = RequestType.POST;
        this.contentType = ContentType.JSON;
        this.params = params;
    }
    
    /**
     * Writes one newline-terminated action line per key, a "delete" object holding _index, _id
     * and, at version 6 or below, _type; bulk bodies must end in a newline. A null or empty key
     * list gives an empty body.
     */
    private String createData(String index, List<Object> pks, int esServerVersion, String type) {
        StringBuilder builder = new StringBuilder();
        if (pks != null && pks.size() > 0) {
            for (Object pk : pks) {
                JSONObject deleteJson = new JSONObject();
                JSONObject indexJson = new JSONObject();
                indexJson.put("_index", index);
                if ( esServerVersion <= 6 ) {
                    indexJson.put("_type", type);
                }
                indexJson.put("_id", pk);
                deleteJson.put("delete", indexJson);
                builder.append(deleteJson.toJSONString());
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}
