/*
 * Exact-match filter: renders one field and value as an Elasticsearch term query, then lets the
 * base class wrap any linked and/or filters around it.
 */
package kd.bos.elasticsearch.request.filter;

import com.alibaba.fastjson.JSONObject;

import kd.bos.elasticsearch.request.ESOperatorEnum;

class EQFilter extends SinlgeOPFilter {

	public EQFilter(String field, Object value) {
		super(field, ESOperatorEnum.EQ, value);
	}

	/**
	 * {"term":{field:value}}, joined with the linked filters.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject term = new JSONObject();
		term.put(fieldName, value);
		JSONObject json = new JSONObject();
		json.put("term", term);
		return link(json);
	}

}
