/*
 * Base for single Elasticsearch requests. execute has the subclass build the request, sends it
 * through the shared client, wraps the HTTP outcome in an ESResponse and hands that to the
 * subclass's parse. Subclasses supply build, getResponseDataCls and parse. parse decides what
 * counts as success and may call retry or retry0, which resend the same built request.
 * getServerVersion lets build choose version-specific paths and parameters.
 */
package kd.bos.elasticsearch.api.impl;

import java.io.IOException;

import kd.bos.elasticsearch.client.ESRestClient;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.elasticsearch.factory.ESClientFactory;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.response.ESResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;

abstract class AbstractESAction<T> {
	
	/**
	 * Set once by a constructor and used both to send requests and to report the server's major
	 * version.
	 */
	private ESRestClient esClient;
	
	protected static final Log logger = LogFactory.getLog("AbstractESAction");
    
    public AbstractESAction(ESConfig config) {
        this.esClient = ESClientFactory.getClient(config);
	}
    
    public AbstractESAction(RestClient restClient) {
    	this.esClient = new ESRestClient(restClient);
	}
	
	/**
	 * parse receives the same request object, so a retry resends exactly what was first sent. It
	 * also receives the same data class, so retry responses are read the same way.
	 */
	public T execute() {
		ESRequest esRequest = build();
		Class dataCls = getResponseDataCls();
		ESResponse esResponse = executeInternal(esRequest, dataCls);
		return parse(esResponse, esRequest, dataCls);
	}
	
	public int getServerVersion() {
		return this.esClient.getServerVersion();
	}
	
	/**
	 * I/O and illegal-state failures never escape: every outcome becomes an ESResponse. Only
	 * status 200 counts as ok, so a 201 or a 404 gives isOk false with the body kept as text. A
	 * missing entity leaves the body null.
	 */
	protected ESResponse executeInternal(ESRequest esRequest, Class responseDataCls) {
		ESResponse esResponse = null;
		try {
			Response response = esClient.execute(esRequest.toESRestRequest());
			String rspString = null;
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) 
				rspString = EntityUtils.toString(httpEntity);
			//状态码 200 正常，其余是异常
			if (response.getStatusLine().getStatusCode() == 200) 
				esResponse = new ESResponse(true, "success", null, rspString, null, response.getStatusLine(), response.getHost(), responseDataCls);
			else 
				esResponse = new ESResponse(false, "fail,status code: " + response.getStatusLine().getStatusCode(), null, rspString, null, response.getStatusLine(), response.getHost(), responseDataCls);
		} catch (IOException | IllegalStateException e) {
			logger.error("execute es request error", e);
			// ResponseException carries the server's reply, so its status line and body are kept.
			// A failure while reading that body is ignored and leaves the body null. Any other
			// exception gives a response with no status line and no body.
			if (e instanceof ResponseException) {
				Response response = ((ResponseException)e).getResponse();
				String respString = null;
				try {
					respString = EntityUtils.toString(response.getEntity());
				} catch (IOException e1) {
				}
				esResponse = new ESResponse(false, e.getMessage(), e, respString, null, response.getStatusLine(), null, responseDataCls);
			} else {
				esResponse = new ESResponse(false, e.getMessage(), e, null, null, null, null, responseDataCls);
			}
		}
		return esResponse;
	}
	
	/**
	 * Returns null, so parse methods typed Void can return its result directly, or throws as
	 * retry0 does.
	 */
	protected Void retry(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		if (!esResponse.isOk())
			retry0(esRequest, responseDataCls);
		return null;
	}
    
    protected void retry0(ESRequest esRequest, Class responseDataCls) {
    	// The retry count comes from the elasticsearch.retry system property and defaults to 5.
    	// Zero or a negative value means no retries, and a non-number throws
    	// NumberFormatException. The first ok response stops the loop; no retry response is handed
    	// back. When no response is ok, BosElasticSearchException is thrown.
    	int retrySize = Integer.parseInt(System.getProperty("elasticsearch.retry", "5"));
		ESResponse esResponse = null;
		for(int i = 0; i < retrySize; ++i) {
			esResponse = executeInternal(esRequest, responseDataCls);
			if (esResponse.isOk())
				return;
		}
		throw new BosElasticSearchException("es request failed after " + retrySize + " retries"
				+ (esResponse == null ? "" : ": " + esResponse.getMsg()), esResponse == null ? null : esResponse.getError());
	}

	protected abstract T parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls);
	
	protected abstract Class getResponseDataCls();

	protected abstract ESRequest build();

}
