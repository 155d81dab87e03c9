/*
 * Entry point for index and document operations against an Elasticsearch cluster. Each of the
 * three static create methods returns a new ESStorageImpl built from a config, a region name or an
 * existing RestClient. Every instance method then runs one request through that connection.
 */
package kd.bos.elasticsearch.api;

import java.util.List;

import kd.bos.elasticsearch.api.impl.ESStorageImpl;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;

import org.elasticsearch.client.RestClient;

public interface ESStorage {
	
	public static ESStorage create(ESConfig config) {
		return ESStorageImpl.getInstance(config);
	}
	
	public static ESStorage create(String region) {
		return ESStorageImpl.getInstance(region);
	}
	
	/**
	 * An instance built this way sends every operation through the given RestClient instead of a
	 * client built from a config.
	 */
	public static ESStorage create(RestClient restClient) {
		return ESStorageImpl.getInstance(restClient);
	}
	
	//判断索引是否存在
	public boolean indexExist(String index);
	//创建索引
	public void createIndex(String index);
	//创建索引
	public void createIndex(String index, Mapping mapping);
	//创建索引
	public void createIndex(String index, Mapping mapping, Settings settings);
	//添加字段，字段存在则修改字段
	public void addOrUpdateField(String index, Mapping mapping);
	//修改索引设置
	public void updateSetting(String index, Settings settings);
	//save
	public void save(String index, String type, List<ESRow> row);
	//delete by primary key
	public void deleteByPk(String index, String type, List<Object> pks);

}
