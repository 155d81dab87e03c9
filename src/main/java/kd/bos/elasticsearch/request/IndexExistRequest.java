/*
 * Builds a HEAD request with no body on "/" plus the index name, to test whether that index
 * exists.
 */
package kd.bos.elasticsearch.request;

import java.util.Map;

public class IndexExistRequest extends ESRequest {
    // 索引名称
    public IndexExistRequest(String index, Map<String, String> params){
        super("/" + index, RequestType.HEAD, null, params, null);
    }
}
