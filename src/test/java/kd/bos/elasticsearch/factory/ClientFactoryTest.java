/*
 * Defines two regions as system properties before any test runs, both pointing at the shared
 * embedded node. The tests then check that ESStorage, ElasticSearchFactory and ESClientFactory
 * turn a region or an ESConfig into working clients. A region value is a set of key=value lines
 * separated by newlines: local also sets the index sizing, and secured sets a user name and
 * password. The trust-store test adds its own region with the https schema and a certificate file
 * that does not exist.
 */
package kd.bos.elasticsearch.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.elasticsearch.EmbeddedElasticsearch;
import kd.bos.elasticsearch.api.ESStorage;
import kd.bos.elasticsearch.client.ESRestClient;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.exception.KDException;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Clients and storages made from a region or a config, against the embedded node.
 */
public class ClientFactoryTest {

	private static String host;

	@BeforeClass
	public static void startServer() throws Exception {
		host = "127.0.0.1:" + EmbeddedElasticsearch.port();
		System.setProperty("elasticsearch.server.local", "host=" + host + "\nshardsnumber=2\nreplicasnumber=0");
		System.setProperty("elasticsearch.server.secured", "host=" + host + "\nusername=elastic\npassword=secret");
	}

	@Test
	public void storageFromRegion() throws Exception {
		ESStorage storage = ESStorage.create("local");
		storage.createIndex("regional");
		assertTrue(ESStorage.create(new ESConfig(host)).indexExist("regional"));
		JSONObject settings = JSON.parseObject(EntityUtils.toString(ElasticSearchFactory.getEsClient("local").getLowLevelClient()
				.performRequest(new Request("GET", "regional/_settings?flat_settings=true")).getEntity()))
				.getJSONObject("regional").getJSONObject("settings");
		// shardsnumber=2 and replicasnumber=0 from the region reach the created index, in place of
		// the defaults 5 and 2 that ESUtilTest shows.
		assertEquals("2", settings.getString("index.number_of_shards"));
		assertEquals("0", settings.getString("index.number_of_replicas"));
	}

	@Test
	public void highLevelClientPerRegion() throws Exception {
		RestHighLevelClient client = ElasticSearchFactory.getEsClient("local");
		assertEquals("6.8.23", client.info(RequestOptions.DEFAULT).getVersion().toString());
		// The same region gives back the same client instance.
		assertSame(client, ElasticSearchFactory.getEsClient("local"));
		// The secured region's client, which is built with credentials, must still answer the info
		// call.
		assertEquals("6.8.23",
				ElasticSearchFactory.getEsClient("secured").info(RequestOptions.DEFAULT).getVersion().toString());
	}

	@Test
	public void restClientIsCachedUntilClosed() throws Exception {
		ESConfig config = new ESConfig(host, "http");
		ESRestClient client = ESClientFactory.getClient(config);
		// A new ESConfig with the same host and schema returns the cached client, so the cache is
		// keyed by the config's content and not by the instance.
		assertSame(client, ESClientFactory.getClient(new ESConfig(host, "http")));
		client.close();
		// After close, the next lookup builds a new client, which reports major version 6 for the
		// node.
		ESRestClient next = ESClientFactory.getClient(config);
		assertNotSame(client, next);
		assertEquals(6, next.getServerVersion());
	}

	@Test
	public void anUnreadableTrustStoreIsReported() {
		// missing.p12 does not exist, so building either client must fail.
		System.setProperty("elasticsearch.server.badtrust", "host=" + host + "\nschema=https\ncertPath=missing.p12\ncertPassword=pw");
		try {
			ElasticSearchFactory.getEsClient("badtrust");
			fail("the high-level client must not be built without its trust store");
		} catch (KDException expected) {
		}
		try {
			ESClientFactory.getClient("badtrust");
			fail("the rest client must not be built without its trust store");
		} catch (BosElasticSearchException expected) {
			// The error message must name the file so the bad path can be found.
			assertTrue(expected.getMessage(), expected.getMessage().contains("missing.p12"));
		}
	}
}
