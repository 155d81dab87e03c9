/*
 * Base class for filters that can be chained with and/or: each call records a link on this same
 * instance and returns it, and a subclass's toJson passes its own condition to link, which wraps
 * each linked filter's JSON around it in the order the links were added.
 */
package kd.bos.elasticsearch.request.filter;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.elasticsearch.request.LogicOPEnum;

abstract class AbstraceESFilter implements ESFilter {
	/**
	 * Links in call order. Because and/or change this instance rather than a copy, a filter reused
	 * in two chains keeps every link added through either chain.
	 */
	private List<ESFilterNest> nests = new ArrayList<ESFilterNest>(2);

	@Override
	public ESFilter and(ESFilter esFilter) {
		return addNest(esFilter, LogicOPEnum.AND);
	}

	@Override
	public ESFilter or(ESFilter esFilter) {
		return addNest(esFilter, LogicOPEnum.OR);
	}

	/**
	 * Joins the condition with each linked filter in call order, as a bool query: AND in "must",
	 * OR in "should". With no links the condition stands alone.
	 */
	protected JSONObject link(JSONObject condition) {
		for (ESFilterNest nest : nests) {
			JSONObject bool = new JSONObject();
			// For a.and(b).or(c), the first pass gives {"bool":{"must":[a,b]}} and the second puts
			// that with c under "should". Links therefore nest from the left in call order, with
			// no operator precedence.
			bool.put(nest.logicOp == LogicOPEnum.AND ? "must" : "should", Arrays.asList(condition, nest.filter.toJson()));
			condition = new JSONObject();
			condition.put("bool", bool);
		}
		return condition;
	}

	private ESFilter addNest(ESFilter esFilter, LogicOPEnum logicOP) {
		// A null argument adds nothing, and the chain continues from this filter.
		if (esFilter != null) {
			ESFilterNest nest = new ESFilterNest(logicOP, esFilter, this);
			nests.add(nest);
		}

		return this;
	}

	public static class ESFilterNest {
		LogicOPEnum logicOp;
		ESFilter filter;
		ESFilter parent;

		private ESFilterNest() {
		}

		ESFilterNest(LogicOPEnum logicOp, ESFilter filter, ESFilter parent) {
			this.logicOp = logicOp;
			this.filter = filter;
			this.parent = parent;
		}

		public ESFilter getFilter() {
			return filter;
		}

		public ESFilter getParent() {
			return parent;
		}

	}
}
