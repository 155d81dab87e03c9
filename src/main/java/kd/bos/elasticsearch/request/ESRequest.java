/*
 * Holds the parts of an Elasticsearch REST call (path, HTTP method, body, headers and query
 * parameters) and turns them into a low-level client Request. Subclasses fill the protected fields
 * through one of the constructors or by assigning them directly. toESRestRequest reads the fields
 * only when it is called. Fields left null are skipped, not sent.
 */
package kd.bos.elasticsearch.request;

import java.util.Map;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;

/**
 * 定义ES接口request基础类
 */
public abstract class ESRequest {
    protected ESRequest(){}
    // 访问路径
    protected String endpoint;
    // 请求类型
    protected RequestType requestType;
    // 请求数据类型
    protected ContentType contentType;
    // 请求数据
    protected String data;
    // 请求头
    protected Map<String,String> header;
    // 请求参数
    protected Map<String,String> params;
    // 验证数据
    protected boolean validate(){
        // The base check accepts every request; subclasses can override it to reject their own
        // input.
        return true;
    }
    protected ESRequest(String endpoint, RequestType requestType, ContentType contentType) {
        this.endpoint = endpoint;
        this.requestType = requestType;
        this.contentType = contentType;
    }
    protected ESRequest(String endpoint, RequestType requestType, ContentType contentType, String data) {
        this.endpoint = endpoint;
        this.requestType = requestType;
        this.contentType = contentType;
        this.data = data;
    }
    protected ESRequest(String endpoint, RequestType requestType, ContentType contentType, Map<String,String> params, Map<String,String> header) {
        this.endpoint = endpoint;
        this.requestType = requestType;
        this.contentType = contentType;
        this.params = params;
        this.header = header;
    }

    protected ESRequest(String endpoint, RequestType requestType, ContentType contentType, String data, Map<String,String> params, Map<String,String> header) {
        this.endpoint = endpoint;
        this.requestType = requestType;
        this.contentType = contentType;
        this.params = params;
        this.header = header;
        this.data = data;
    }
    public String getEndpoint() {
        return endpoint;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Request toESRestRequest() {
        // The enum constant's name is used as the HTTP method string, so HEAD becomes "HEAD";
        // contentType plays no part in the built request.
        Request inner = new Request(this.requestType.name(), this.endpoint);
        RequestOptions.Builder reqOpsBuilder = RequestOptions.DEFAULT.toBuilder();
        if (this.header != null) {
            // Options are replaced only when headers exist, so a request without headers keeps the
            // client's default options.
            this.header.forEach(reqOpsBuilder::addHeader);
            inner.setOptions(reqOpsBuilder);
        }
        if (this.params != null) {
            this.params.forEach(inner::addParameter);
        }
        if (this.data != null) {
            // setJsonEntity sends the body with a JSON content type, whatever the contentType
            // field holds.
            inner.setJsonEntity(this.data);
        }
        return inner;
    }

    /**
     * Only these methods can be built, and each constant name must exactly match an HTTP verb.
     */
    public enum RequestType {
        PUT,GET,POST,HEAD
    }
    public static enum ContentType{JSON}
}
