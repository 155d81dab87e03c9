/*
 * Checks each ESStorage operation against the shared embedded node by reading results back over a
 * separate low-level RestClient, so the checks rest on what the server stored. Each test uses its
 * own index names because all tests share one node and run in no set order. For example,
 * createIndexMakesItExist would fail its first check if another test had already created "plain".
 * The helpers build mappings and rows, and they pull the _doc properties or the flat settings of
 * an index out of the server's JSON answers.
 */
package kd.bos.elasticsearch.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.elasticsearch.EmbeddedElasticsearch;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.elasticsearch.request.DataType;
import kd.bos.elasticsearch.request.ESColumn;
import kd.bos.elasticsearch.request.ESProperty;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Fields;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;

import org.apache.http.HttpHost;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job through ESStorage against the embedded node, read back from the server.
 */
public class ESStorageTest {

	/**
	 * The host is written as host:port with no scheme, a form that both ESConfig and
	 * HttpHost.create accept here.
	 */
	private static String host;
	private static RestClient client;
	private static ESStorage storage;

	@BeforeClass
	public static void startServer() throws Exception {
		// port() starts the node only on its first call in the JVM, so the other test classes
		// reuse this node and its indexes.
		host = "127.0.0.1:" + EmbeddedElasticsearch.port();
		client = RestClient.builder(HttpHost.create(host)).build();
		storage = ESStorage.create(new ESConfig(host));
	}

	@AfterClass
	public static void closeClient() throws Exception {
		client.close();
	}

	/**
	 * Parses the whole answer body of a GET as one JSON object; a non-2xx status makes
	 * performRequest throw instead of returning.
	 */
	static JSONObject get(RestClient client, String path) throws Exception {
		return JSON.parseObject(EntityUtils.toString(client.performRequest(new Request("GET", path)).getEntity()));
	}

	private static Mapping mapping(ESProperty... properties) {
		return new Mapping(Arrays.asList(properties));
	}

	private static ESProperty nameWithKeyword() {
		ESProperty name = new ESProperty("name", DataType.TEXT);
		Fields keyword = new Fields("keyword", DataType.KEYWORD);
		keyword.setIgnoreAbove(256L);
		name.setFields(keyword);
		return name;
	}

	private static ESRow row(Object id, String name, Object age) {
		return new ESRow(new ESColumn("id", id), Arrays.asList(new ESColumn("name", name), new ESColumn("age", age)));
	}

	/**
	 * Without include_type_name, a 6.8 server nests the properties under the type name, as
	 * {index:{mappings:{_doc:{properties:...}}}}.
	 */
	private static JSONObject properties(String index) throws Exception {
		return get(client, index + "/_mapping").getJSONObject(index).getJSONObject("mappings").getJSONObject("_doc")
				.getJSONObject("properties");
	}

	/**
	 * flat_settings=true turns nested settings into dotted keys such as index.number_of_shards,
	 * with string values, which is why the checks compare strings.
	 */
	private static JSONObject settings(String index) throws Exception {
		return get(client, index + "/_settings?flat_settings=true").getJSONObject(index).getJSONObject("settings");
	}

	@Test
	public void createIndexMakesItExist() {
		assertFalse(storage.indexExist("plain"));
		storage.createIndex("plain");
		assertTrue(storage.indexExist("plain"));
	}

	@Test
	public void createIndexAppliesMappingAndSettings() throws Exception {
		Mapping mapping = mapping(nameWithKeyword(), new ESProperty("age", DataType.LONG));
		Settings settings = Settings.build().numberOfShards(2).numberOfReplicas(0).maxResultWindow(20000)
				.totalFieldsLimit(500);
		storage.createIndex("typed", mapping, settings);
		// Creating the same index a second time must not throw, because an existing index is
		// accepted.
		storage.createIndex("typed", mapping, settings);

		JSONObject properties = properties("typed");
		assertEquals("text", properties.getJSONObject("name").getString("type"));
		JSONObject keyword = properties.getJSONObject("name").getJSONObject("fields").getJSONObject("keyword");
		assertEquals("keyword", keyword.getString("type"));
		assertEquals(256, keyword.getIntValue("ignore_above"));
		assertEquals("long", properties.getJSONObject("age").getString("type"));
		JSONObject applied = settings("typed");
		assertEquals("2", applied.getString("index.number_of_shards"));
		assertEquals("0", applied.getString("index.number_of_replicas"));
		assertEquals("20000", applied.getString("index.max_result_window"));
		assertEquals("500", applied.getString("index.mapping.total_fields.limit"));
	}

	@Test
	public void createIndexTakesTheConfiguredSettings() throws Exception {
		Map<String, Object> configured = new HashMap<>();
		// The map mixes short keys with a full dotted key, and numbers with strings; the checks
		// below show that each one lands under its index.* name.
		configured.put("max_result_window", 30000);
		configured.put("number_of_replicas", "0");
		configured.put("number_of_shards", 1);
		configured.put("index.mapping.total_fields.limit", "700");
		ESConfig config = new ESConfig(host);
		config.setSettings(configured);
		// Here createIndex gets a mapping but no Settings, so it takes the settings from the
		// config.
		ESStorage.create(config).createIndex("configured", mapping(new ESProperty("age", DataType.LONG)));

		JSONObject applied = settings("configured");
		assertEquals("30000", applied.getString("index.max_result_window"));
		assertEquals("0", applied.getString("index.number_of_replicas"));
		assertEquals("1", applied.getString("index.number_of_shards"));
		assertEquals("700", applied.getString("index.mapping.total_fields.limit"));
		assertEquals("long", properties("configured").getJSONObject("age").getString("type"));
	}

	@Test
	public void addOrUpdateFieldAddsTheField() throws Exception {
		storage.createIndex("grown", mapping(new ESProperty("age", DataType.LONG)), Settings.build().numberOfShards(1));
		ESProperty born = new ESProperty("born", DataType.DATE);
		born.setFormat("date");
		// born is added to an index that already maps age, and the check on age shows the new
		// mapping is merged in rather than replacing the old one.
		storage.addOrUpdateField("grown", mapping(born));

		JSONObject properties = properties("grown");
		assertEquals("date", properties.getJSONObject("born").getString("type"));
		assertEquals("date", properties.getJSONObject("born").getString("format"));
		assertEquals("long", properties.getJSONObject("age").getString("type"));
	}

	@Test
	public void updateSettingChangesTheSettings() throws Exception {
		// A null mapping is accepted, and the index is created with the given settings only.
		storage.createIndex("tuned", null, Settings.build().numberOfShards(1).numberOfReplicas(0));
		storage.updateSetting("tuned", Settings.build().maxResultWindow(50000).numberOfReplicas(1).totalFieldsLimit(900));

		JSONObject applied = settings("tuned");
		assertEquals("50000", applied.getString("index.max_result_window"));
		assertEquals("1", applied.getString("index.number_of_replicas"));
		assertEquals("900", applied.getString("index.mapping.total_fields.limit"));
		try {
			// The index "untuned" does not exist, so the settings update fails and the failure
			// surfaces as BosElasticSearchException.
			storage.updateSetting("untuned", Settings.build().numberOfReplicas(1));
			fail("a missing index must throw");
		} catch (BosElasticSearchException expected) {
		}
	}

	@Test
	public void saveUpsertsRowsAndRefusesBadValues() throws Exception {
		storage.createIndex("people", mapping(nameWithKeyword(), new ESProperty("age", DataType.LONG)),
				Settings.build().numberOfShards(1));
		// A row with only an id and no columns is accepted in the same batch as full rows.
		storage.save("people", "_doc", Arrays.asList(new ESRow(new ESColumn("id", 3), Collections.emptyList()),
				row(1, "ann", 30), row(2, "bob", 40)));
		// Saving id 1 again with only age turns age into 31 and keeps name "ann", so save merges
		// the new columns into the existing document.
		storage.save("people", "_doc", Collections.singletonList(
				new ESRow(new ESColumn("id", 1), Collections.singletonList(new ESColumn("age", 31)))));

		JSONObject ann = get(client, "people/_doc/1").getJSONObject("_source");
		assertEquals("ann", ann.getString("name"));
		assertEquals(31, ann.getIntValue("age"));
		assertEquals("bob", get(client, "people/_doc/2").getJSONObject("_source").getString("name"));
		try {
			// age is mapped as long, so the server refuses a string that is not a number, and the
			// failed item becomes an exception.
			storage.save("people", "_doc", Collections.singletonList(row(3, "cy", "not a number")));
			fail("a value the mapping refuses must throw");
		} catch (BosElasticSearchException expected) {
		}
	}

	@Test
	public void deleteByPkRemovesOnlyThoseRows() throws Exception {
		storage.createIndex("gone", null, Settings.build().numberOfShards(1));
		storage.save("gone", "_doc", Arrays.asList(row("a", "ann", 1), row("b", "bob", 2)));
		// The id "unknown" has no document; deleting it must not fail the call or stop the delete
		// of "a".
		storage.deleteByPk("gone", "_doc", Arrays.asList("a", "unknown"));

		assertTrue(get(client, "gone/_doc/b").getBooleanValue("found"));
		// A count of 1 shows that "a" is gone and "b" remains.
		assertEquals(1, get(client, "gone/_count").getIntValue("count"));
	}

	@Test
	public void runsOnACallersRestClient() throws Exception {
		// create(RestClient) works on a client the caller owns, and this same client later reads
		// the mapping back.
		ESStorage.create(client).createIndex("byclient", mapping(new ESProperty("age", DataType.LONG)),
				Settings.build().numberOfShards(1));
		assertEquals("long", properties("byclient").getJSONObject("age").getString("type"));
	}
}
