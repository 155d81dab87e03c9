/*
 * Runs a DeleteDataRequest built with no arguments, using a client built from an ESConfig; this
 * class has only the ESConfig constructor. parse follows CreateIndexAction. A failed response
 * whose data is a CreaIndexResponse with status 400 and error type
 * resource_already_exists_exception returns null. Any other failure goes to retry0.
 */
package kd.bos.elasticsearch.api.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.DeleteDataRequest;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.response.CreaIndexResponse;
import kd.bos.elasticsearch.response.ESResponse;

class DeleteDataAction extends AbstractESAction<Void> {

	public DeleteDataAction(ESConfig config) {
		super(config);
	}
	
	@Override
	protected ESRequest build() {
		return new DeleteDataRequest();
	}

	@Override
	protected Class getResponseDataCls() {
		return Void.class;
	}
	
	@Override
	protected Void parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		if (!esResponse.isOk()) {
			if (indexAlreadyExists((CreaIndexResponse)esResponse.getData()))
				return null;
			retry0(esRequest, responseDataCls);
		}
		return null;
	}
	
	/**
	 * Builds the same timeouts as CreateIndexAction, but sets include_type_name to false for
	 * version 6 or lower.
	 */
	private Map<String,String> getParameters() {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("master_timeout", "30s");
		parameters.put("timeout", "600s");
		if (getServerVersion() <= 6)
			parameters.put("include_type_name", "false");
		return parameters;
		
	}
	
	private boolean indexAlreadyExists(CreaIndexResponse response) {
		if (response == null)
			return false;
		if (response.getStatus() == 400 && "resource_already_exists_exception".equalsIgnoreCase(response.getError().getType()))
			return true;
		return false;
	}

}
