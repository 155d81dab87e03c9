/*
 * Writes a batch of ESRow documents into one index and type. build passes the rows, refresh=true,
 * a 600s timeout and the server version to SaveRequest, and the reply is read as SaveResponse. A
 * failed HTTP response goes to retry, which resends the whole batch.
 */
package kd.bos.elasticsearch.api.impl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.SaveRequest;
import kd.bos.elasticsearch.response.ESResponse;
import kd.bos.elasticsearch.response.SaveResponse;

import org.elasticsearch.client.RestClient;

public class SaveAction extends AbstractESAction<Void> {
	
	private String index;
	private List<ESRow> rows;
	private String type;
	
	public SaveAction(ESConfig config, String index, List<ESRow> rows, String type) {
		super(config);
		this.index = index;
		this.rows = rows;
		this.type = type;
	}

	public SaveAction(RestClient restClient, String index, List<ESRow> rows, String type) {
		super(restClient);
		this.index = index;
		this.rows = rows;
		this.type = type;
	}

	@Override
	protected Void parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		if (esResponse.isOk()) {
			SaveResponse saveResponse = (SaveResponse) esResponse.getData();
			// An ok status can still carry per-item failures. When the errors flag is set, the
			// items are thrown as JSON without resending, and nothing is logged first.
			if (saveResponse.getErrors())
				throw new BosElasticSearchException(JSON.toJSONString(saveResponse.getItems()));
			return null;
		}
		return retry(esResponse, esRequest, responseDataCls);
	}

	@Override
	protected Class getResponseDataCls() {
		return SaveResponse.class;
	}

	@Override
	protected ESRequest build() {
		return new SaveRequest(index, rows, getParameters(), getServerVersion(), type);
	}
	
	private Map<String,String> getParameters() {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("refresh", "true");
		parameters.put("timeout", "600s");
		return parameters;
		
	}
}
