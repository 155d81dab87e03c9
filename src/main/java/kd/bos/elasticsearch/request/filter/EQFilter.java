package kd.bos.elasticsearch.request.filter;

import com.alibaba.fastjson.JSONObject;

import kd.bos.elasticsearch.request.ESOperatorEnum;

/**
 * Equality condition; the operator is always EQ.
 */
class EQFilter extends SinlgeOPFilter {

	public EQFilter(String field, Object value) {
		super(field, ESOperatorEnum.EQ, value);
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
