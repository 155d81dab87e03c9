/*
 * Sends a mapping change for one index, adding new fields or updating existing ones. build passes
 * the index, the mapping, timeout parameters and the server version to AddOrUpdateFieldRequest. A
 * failed response is resent through retry, and success returns null.
 */
package kd.bos.elasticsearch.api.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.AddOrUpdateFieldRequest;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.response.ESResponse;

import org.elasticsearch.client.RestClient;

class AddOrUpdateFieldAction extends AbstractESAction<Void> {
	
	private String index;
	private Mapping mapping;

	public AddOrUpdateFieldAction(ESConfig config, String index, Mapping mapping) {
		super(config);
		this.index = index;
		this.mapping = mapping;
	}

	public AddOrUpdateFieldAction(RestClient restClient, String index, Mapping mapping) {
		super(restClient);
		this.index = index;
		this.mapping = mapping;
	}

	@Override
	protected Void parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		// Success is judged only by isOk; no response data is inspected.
		return retry(esResponse, esRequest, responseDataCls);
	}

	@Override
	protected Class getResponseDataCls() {
		return Void.class;
	}

	@Override
	protected ESRequest build() {
		// The version passed here and the include_type_name flag from getParameters both come from
		// getServerVersion, so the two agree.
		return new AddOrUpdateFieldRequest(index, mapping, getParameters(), getServerVersion());
	}
	
	/**
	 * Uses a 30s master timeout and a 600s request timeout. include_type_name=true is added only
	 * when the server version is 6 or lower, whose request names the mapping type in the path.
	 */
	private Map<String,String> getParameters() {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("master_timeout", "30s");
		parameters.put("timeout", "600s");
		if (getServerVersion() <= 6)
			parameters.put("include_type_name", "true");
		return parameters;
		
	}

}
