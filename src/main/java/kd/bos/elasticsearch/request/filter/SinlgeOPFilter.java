/*
 * Keeps the field name, operator and value given at construction, and subclasses read fieldName
 * and value to build their own JSON.
 */
package kd.bos.elasticsearch.request.filter;

import kd.bos.elasticsearch.request.ESOperatorEnum;

/**
 * 原子条件，只有key,value,op, 如 name = 'jack'，age>20等
 */
abstract class SinlgeOPFilter extends AbstraceESFilter {
	protected String fieldName;
	private ESOperatorEnum op;
	protected Object value;

	public SinlgeOPFilter(String fieldName, ESOperatorEnum op, Object value) {
		this.fieldName = fieldName;
		this.op = op;
		this.value = value;
	}

}
