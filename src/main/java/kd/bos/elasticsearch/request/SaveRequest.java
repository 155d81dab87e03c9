package kd.bos.elasticsearch.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 存储请求
 */
public class SaveRequest extends ESRequest {
    public SaveRequest(String index,List<ESRow> rows, Map<String,String> params, int esServerVersion,String type) {
        this.endpoint = index + "/_bulk";
        this.data = createData(index, rows, esServerVersion,type);
        this.requestType = RequestType.POST;
        this.contentType = ContentType.JSON;
        this.params = params;
    }

    /**
     * Builds the bulk body with one JSON object per line: an update action line per row, then a
     * line with doc and upsert holding the same values. An existing document is merged and a
     * missing one is created. A row without columns is left out, and null or empty rows give an
     * empty body.
     */
    private String createData(String index,List<ESRow> rows, int esServerVersion,String type) {
        StringBuilder stringBuilder = new StringBuilder();
        if(rows != null && rows.size() > 0){
            for (ESRow esRow : rows) {
                JSONObject updateJson = new JSONObject();
                JSONObject indexJson = new JSONObject();
                indexJson.put("_index", index);
                // _type is sent only for server version 6 and below, since later servers deprecate
                // mapping types.
                if (esServerVersion <= 6) {
                    indexJson.put("_type", type);
                }
                ESColumn pkColumn = esRow.getPkColumn();
                if (pkColumn != null) {
                    indexJson.put("_id", pkColumn.getColumnValue());
                }
                // Each update is retried up to 5 times when its version conflicts with a
                // concurrent write.
                indexJson.put("retry_on_conflict", 5);
                updateJson.put("update", indexJson);

                List<ESColumn> columns = esRow.getColumns();
                if(columns != null && columns.size() > 0) {
                    JSONObject data = new JSONObject();
                    JSONObject doc = new JSONObject();
                    JSONObject upsert = new JSONObject();
                    for (ESColumn esColumn : columns) {
                        doc.put(esColumn.getColumnName(), esColumn.getColumnValue());
                        upsert.put(esColumn.getColumnName(), esColumn.getColumnValue());
                    }
                    data.put("doc", doc);
                    data.put("upsert", upsert);
                    // The bulk format needs the source on its own line after the action line, and
                    // the body must end with a newline.
                    stringBuilder.append(updateJson.toJSONString());
                    stringBuilder.append("\n");
                    stringBuilder.append(data.toJSONString());
                    stringBuilder.append("\n");
                }
            }
        }
        return stringBuilder.toString();
    }
}
