/*
 * Contract for chainable filter conditions that render themselves as query JSON.
 */
package kd.bos.elasticsearch.request.filter;

import com.alibaba.fastjson.JSONObject;

/**
 * 一个条件表达式，支持AND/OR 连接其它条件
 */
public  interface ESFilter {


	JSONObject toJson();

	ESFilter and(ESFilter esFilter);

	ESFilter or(ESFilter esFilter);
}
