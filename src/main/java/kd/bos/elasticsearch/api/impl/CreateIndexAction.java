/*
 * Creates one index with an optional mapping and optional settings. build hands them, with timeout
 * parameters and the server version, to CreateIndexRequest, and the reply is read as
 * CreaIndexResponse. parse treats an index that already exists as success, so creating the same
 * index twice does not throw. Any other failure goes to retry0, which resends the request.
 */
package kd.bos.elasticsearch.api.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.CreateIndexRequest;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;
import kd.bos.elasticsearch.response.CreaIndexResponse;
import kd.bos.elasticsearch.response.ESResponse;

import org.elasticsearch.client.RestClient;

class CreateIndexAction extends AbstractESAction<Void> {
	
	private String index;
	private Mapping mapping;
	private Settings settings;

	public CreateIndexAction(ESConfig config, String index, Mapping mapping, Settings settings) {
		super(config);
		this.index = index;
		this.mapping = mapping;
		this.settings = settings;
	}
	
	public CreateIndexAction(RestClient restClient, String index, Mapping mapping, Settings settings) {
		super(restClient);
		this.index = index;
		this.mapping = mapping;
		this.settings = settings;
	}

	@Override
	protected ESRequest build() {
		return new CreateIndexRequest(index, mapping, settings, getParameters(), getServerVersion());
	}

	@Override
	protected Class getResponseDataCls() {
		return CreaIndexResponse.class;
	}
	
	@Override
	protected Void parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		// Unlike retry, this path inspects the error before resending. A 400 whose error type is
		// resource_already_exists_exception, compared case-insensitively, returns null without any
		// retry.
		if (!esResponse.isOk()) {
			if (indexAlreadyExists((CreaIndexResponse)esResponse.getData()))
				return null;
			retry0(esRequest, responseDataCls);
		}
		return null;
	}
	
	/**
	 * Same parameters as AddOrUpdateFieldAction: 30s master timeout, 600s request timeout, and
	 * include_type_name=true only for version 6 or lower, whose mapping is nested under its type.
	 */
	private Map<String,String> getParameters() {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("master_timeout", "30s");
		parameters.put("timeout", "600s");
		if (getServerVersion() <= 6)
			parameters.put("include_type_name", "true");
		return parameters;
		
	}
	
	/**
	 * Null response data counts as not existing, which sends the request on to retry0. getError is
	 * only consulted after the status has matched 400.
	 */
	private boolean indexAlreadyExists(CreaIndexResponse response) {
		if (response == null)
			return false;
		if (response.getStatus() == 400 && "resource_already_exists_exception".equalsIgnoreCase(response.getError().getType()))
			return true;
		return false;
	}
	

}
