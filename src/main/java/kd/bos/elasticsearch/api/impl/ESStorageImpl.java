/*
 * Implements ESStorage by turning each call into a new action object and running it. An instance
 * holds either a RestClient or an ESConfig, and every operation uses the RestClient when one is
 * set. The region constructor reads host, credentials, scheme and certificate entries from ESUtil
 * into an ESConfig. It also keeps the region name, which createIndex uses to decide where index
 * settings come from.
 */
package kd.bos.elasticsearch.api.impl;

import java.util.List;
import java.util.Map;

import kd.bos.elasticsearch.api.ESStorage;
import kd.bos.elasticsearch.common.ESKeyMapJavaFieldEnum;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;
import kd.bos.elasticsearch.util.ESUtil;

import org.elasticsearch.client.RestClient;

public class ESStorageImpl implements ESStorage {
	
	/**
	 * Set only by the region constructor.
	 */
	private String region;
	private ESConfig config;
	/**
	 * Non-null only for instances built from a RestClient. Each operation checks it first and
	 * otherwise falls back to config.
	 */
	private RestClient restClient;
	
	private ESStorageImpl(ESConfig config) {
		this.config = config;
	}
	
	private ESStorageImpl(RestClient restClient) {
		this.restClient = restClient;
	}
	
	private ESStorageImpl(String region) {
		this.region = region;
		// Each missing key leaves the matching ESConfig field null. A null map would throw
		// NullPointerException here, since get is called on it directly.
		Map<String,String> serverConfig = ESUtil.getServerConfig(region);
		this.config = new ESConfig(serverConfig.get("host"),serverConfig.get("username"),serverConfig.get("password"),
				serverConfig.get("schema"), serverConfig.get("certPath"), serverConfig.get("certPassword"));
	}
	
	public static ESStorage getInstance(String region) {
		return new ESStorageImpl(region);
	}
	
	public static ESStorage getInstance(ESConfig config) {
		return new ESStorageImpl(config);
	}
	
	public static ESStorage getInstance(RestClient restClient) {
		return new ESStorageImpl(restClient);
	}

	@Override
	public boolean indexExist(String index) {
		// Each call creates a fresh action, so no request state is kept between calls.
		IndexExistAction action;
		if (this.restClient != null)
			action = new IndexExistAction(this.restClient, index);
		else
			action = new IndexExistAction(this.config, index);
		return action.execute();
	}

	@Override
	public void createIndex(String index) {
		// Passing a null mapping goes through the two-argument overload, so the instance's default
		// settings still apply.
		createIndex(index, null);
	}


	/**
	 * A region-built instance also holds a config, but takes the region's index settings. A
	 * RestClient-built instance has neither, so settings stay null.
	 */
	@Override
	public void createIndex(String index, Mapping mapping) {
		Settings settings = null;
		// Only instances built from an ESConfig take this branch. Each of the four recognized keys
		// is optional and is read through toString and then Integer.parseInt. So a value of
		// "10000" or 10000 gives 10000, while a non-numeric value throws NumberFormatException. An
		// empty settings map leaves settings null.
		if (this.config != null && this.region == null) {
			Map<String,Object> settingMap = this.config.getSettings();
			if (settingMap != null && settingMap.size() > 0) {
				settings = Settings.build();
				Object maxResultWindow = settingMap.get(ESKeyMapJavaFieldEnum.SETTINGS_MAX_RESULT_WINDOW.getEsKey());
				if (maxResultWindow != null)
					settings.maxResultWindow(Integer.parseInt(maxResultWindow.toString()));
				Object numberOfReplicas = settingMap.get(ESKeyMapJavaFieldEnum.SETTINGS_NUMBER_OF_REPLICAS.getEsKey());
				if (numberOfReplicas != null)
					settings.numberOfReplicas(Integer.parseInt(numberOfReplicas.toString()));
				Object numberOfShards = settingMap.get(ESKeyMapJavaFieldEnum.SETTINGS_NUMBER_OF_SHARDS.getEsKey());
				if (numberOfShards != null)
					settings.numberOfShards(Integer.parseInt(numberOfShards.toString()));
				Object totalFieldsLimit = settingMap.get(ESKeyMapJavaFieldEnum.SETTINGS_TOTAL_FIELDS_LIMIT.getEsKey());
				if (totalFieldsLimit != null)
					settings.totalFieldsLimit(Integer.parseInt(totalFieldsLimit.toString()));
			}
		} else if (this.region != null && this.region.length() > 0) {
			settings = ESUtil.getIndexSettings(this.region);
		}
		// Null settings are passed on unchanged to CreateIndexAction.
		createIndex(index, mapping, settings);
	}
	
	@Override
	public void createIndex(String index, Mapping mapping, Settings settings) {
		CreateIndexAction action;
		if (this.restClient != null)
			action = new CreateIndexAction(this.restClient, index, mapping, settings);		
		else
			action = new CreateIndexAction(this.config, index, mapping, settings);
		action.execute();
	}

	@Override
	public void addOrUpdateField(String index, Mapping mapping) {
		AddOrUpdateFieldAction action;
		if (this.restClient != null)
			action = new AddOrUpdateFieldAction(this.restClient, index, mapping);	
		else
			action = new AddOrUpdateFieldAction(this.config, index, mapping);
		action.execute();
	}

	@Override
	public void updateSetting(String index, Settings settings) {
		UpdateSettingsAction action;
		if (this.restClient != null)
			action = new UpdateSettingsAction(this.restClient, index, settings);		
		else
			action = new UpdateSettingsAction(this.config, index, settings);
		action.execute();
		
	}

	@Override
	public void save(String index, String type, List<ESRow> row) {
		SaveAction action;
		if (this.restClient != null)
			action = new SaveAction(this.restClient, index, row, type);		
		else
			action = new SaveAction(this.config, index, row, type);
		action.execute();
	}
	
	@Override
	public void deleteByPk(String index, String type, List<Object> pks) {
		DeleteAction action;
		if (this.restClient != null)
			action = new DeleteAction(this.restClient, index, pks, type);		
		else
			action = new DeleteAction(this.config, index, pks, type);
		action.execute();
	}
	

}
