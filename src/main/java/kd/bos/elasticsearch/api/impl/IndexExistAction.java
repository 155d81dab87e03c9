/*
 * Checks whether an index exists by sending an IndexExistRequest and reading only the status line
 * of the reply.
 */
package kd.bos.elasticsearch.api.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.request.IndexExistRequest;
import kd.bos.elasticsearch.response.ESResponse;

import org.elasticsearch.client.RestClient;

class IndexExistAction extends AbstractESAction<Boolean> {
	
	private String index;

	public IndexExistAction(ESConfig config, String index) {
		super(config);
		this.index = index;
	}
	
	public IndexExistAction(RestClient restClient, String index) {
		super(restClient);
		this.index = index;
	}

	@Override
	protected Boolean parse(ESResponse esResponse, ESRequest esRequest, Class responseDataCls) {
		// Only a 404 status yields false. Every other outcome returns true, including a status
		// such as 500 and an I/O failure whose ESResponse has no status line. parse never retries.
		if (esResponse.getStatusLine() != null && esResponse.getStatusLine().getStatusCode() == 404)
			return false;
		return true;
	}

	@Override
	protected Class getResponseDataCls() {
		return Void.class;
	}

	@Override
	protected ESRequest build() {
		Map<String,String> params = new HashMap<>();
		params.put("ignore_unavailable", "false");
		params.put("expand_wildcards", "open,closed");
		params.put("allow_no_indices", "false");
		// Servers of version 6 or lower also get ignore_throttled and include_type_name set to
		// false. Newer servers get only the three index-resolution flags.
		if (getServerVersion() <= 6) {
			params.put("ignore_throttled", "false");
			params.put("include_type_name", "false");
		}
		return new IndexExistRequest(this.index, params);
	}

}
