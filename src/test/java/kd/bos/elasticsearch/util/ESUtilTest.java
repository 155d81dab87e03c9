/*
 * Sets a region's system property and parses it back with ESUtil.getServerConfig. The tests check
 * how the host is built, which keys get defaults, which values are lowercased and which gaps
 * throw. They also check that ElasticSearchFactory.getServerConfig, createHosts and
 * getIndexSettings follow the same parsed map.
 */
package kd.bos.elasticsearch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import kd.bos.elasticsearch.factory.ElasticSearchFactory;
import kd.bos.elasticsearch.request.Settings;
import kd.bos.exception.KDException;

import org.apache.http.HttpHost;
import org.junit.Test;

/**
 * The region configuration rules: system property elasticsearch.server.<region>.
 */
public class ESUtilTest {

	/**
	 * Sets the property and parses it in one step; the property stays set for the rest of the JVM,
	 * so each test uses its own region names.
	 */
	private static Map<String, String> config(String region, String value) {
		System.setProperty("elasticsearch.server." + region, value);
		return ESUtil.getServerConfig(region);
	}

	@Test
	public void hostComesFromHostOrIpAndPorts() {
		// host takes precedence: ip and port are dropped, and the value is lowercased, so ES1:9200
		// becomes es1:9200.
		Map<String, String> config = config("byhost", "host=ES1:9200\nip=other\nport=9300");
		assertEquals("es1:9200", config.get("host"));
		assertFalse(config.containsKey("ip"));
		assertFalse(config.containsKey("port"));

		// With no host, ip and httpport form es1:9200, and ip, httpport and port stay in the map.
		config = config("byhttpport", "ip=ES1\nhttpport=9200\nport=9300");
		assertEquals("es1:9200", config.get("host"));
		assertEquals("es1", config.get("ip"));
		assertEquals("9200", config.get("httpport"));
		assertEquals("9300", config.get("port"));

		// With no httpport, port is used instead, which gives es1:9300.
		config = config("byport", "ip=es1\nport=9300");
		assertEquals("es1:9300", config.get("host"));
		assertEquals("9300", config.get("port"));
		assertFalse(config.containsKey("httpport"));
	}

	@Test
	public void defaultsAndLowerCase() {
		Map<String, String> config = config("Region1", "host=h:9200");
		// The region name Region1 becomes the default index, lowercased to region1.
		assertEquals("region1", config.get("index"));
		assertEquals("http", config.get("schema"));
		assertEquals("true", config.get("enable"));
		assertEquals("elasticsearch", config.get("clustername"));
		assertEquals("8000", config.get("totalfields"));
		assertEquals("5", config.get("shardsnumber"));
		assertEquals("2", config.get("replicasnumber"));
		// No username is added when none is configured.
		assertFalse(config.containsKey("username"));

		// index is lowercased (MyIndex to myindex), while username and password keep their case.
		config = config("named", "host=h:9200\nindex=MyIndex\nusername=Elastic\npassword=PW");
		assertEquals("myindex", config.get("index"));
		assertEquals("Elastic", config.get("username"));
		assertEquals("PW", config.get("password"));
	}

	@Test
	public void missingPartsThrow() {
		// Cleared so that a value left over from earlier cannot make the "absent" case pass.
		System.clearProperty("elasticsearch.server.absent");
		// The cases are no property at all, a property with neither host nor ip, and an ip with no
		// port; each error message must name the property.
		String[][] cases = {{"absent", null}, {"nohost", "username=u"}, {"noport", "ip=es1"}};
		for (String[] c : cases) {
			try {
				if (c[1] == null)
					ESUtil.getServerConfig(c[0]);
				else
					config(c[0], c[1]);
				fail(c[0] + " must throw");
			} catch (KDException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("elasticsearch.server." + c[0]));
			}
		}
	}

	@Test
	public void factoryReadsTheSameRules() {
		Map<String, String> config = config("twice", "ip=ES1\nhttpport=9200\nport=9300\nshardsnumber=3");
		// The two parsers must produce equal maps, with the same keys and values.
		assertEquals(config, ElasticSearchFactory.getServerConfig("twice"));
	}

	@Test
	public void createHostsSplitsEntries() {
		// The comma-separated entries become one HttpHost each, in order, with the default http
		// schema.
		HttpHost[] hosts = ESUtil.createHosts(config("two", "host=a:9200,b:9201"));
		assertEquals(2, hosts.length);
		assertEquals(new HttpHost("a", 9200, "http"), hosts[0]);
		assertEquals(new HttpHost("b", 9201, "http"), hosts[1]);
		assertEquals(new HttpHost("a", 9200, "https"), ESUtil.createHosts(config("secure", "host=a:9200\nschema=https"))[0]);
	}

	@Test
	public void indexSettingsComeFromTheRegion() {
		config("sized", "host=h:9200\nshardsnumber=3\nreplicasnumber=1\ntotalfields=100");
		// shardsnumber, replicasnumber and totalfields become the shard count, the replica count
		// and the total fields limit.
		Settings settings = ESUtil.getIndexSettings("sized");
		assertEquals(Integer.valueOf(3), settings.getNumberOfShards());
		assertEquals(Integer.valueOf(1), settings.getNumberOfReplicas());
		assertEquals(Integer.valueOf(100), settings.getTotalFieldsLimit());

		// With none of those keys set, the defaults 5, 2 and 8000 apply.
		config("unsized", "host=h:9200");
		settings = ESUtil.getIndexSettings("unsized");
		assertEquals(Integer.valueOf(5), settings.getNumberOfShards());
		assertEquals(Integer.valueOf(2), settings.getNumberOfReplicas());
		assertEquals(Integer.valueOf(8000), settings.getTotalFieldsLimit());
	}
}
