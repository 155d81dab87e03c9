/*
 * Lets the tests steer the fake server through shared state: failNext sets a budget of failing
 * answers, and the elasticsearch.retry system property sets the resend count. Each test then
 * counts the recorded requests. clear() empties the records and the budget before each test, so
 * the counts start from zero. The lists are copy-on-write and the failure fields volatile because
 * the handler runs on the server's threads while the test thread reads and sets them.
 */
package kd.bos.elasticsearch.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.elasticsearch.request.DataType;
import kd.bos.elasticsearch.request.ESColumn;
import kd.bos.elasticsearch.request.ESProperty;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the embedded 6.8 node cannot show: the requests sent to a server above version 6, and the
 * resend of non-ok answers. A local JDK HTTP server answers GET / as version 7.10.2, records every
 * other request ("METHOD uri" and its body), and answers them with the status set by the test. The
 * actions send paths such as "idx/_mapping" without a leading slash, which the JDK server cannot
 * route, so the client puts them under the prefix /es.
 */
public class ESStorageVersion7Test {

	private static HttpServer server;
	private static RestClient client;
	private static ESStorage storage;
	private static final List<String> requests = new CopyOnWriteArrayList<>();
	private static final List<String> bodies = new CopyOnWriteArrayList<>();
	private static volatile int failures;
	private static volatile int failStatus;
	private static volatile String failBody;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/es", exchange -> {
			String method = exchange.getRequestMethod();
			int status = 200;
			// Every other request gets 200 by default, with a bulk-shaped body whose errors flag
			// is false, so save and deleteByPk also see success.
			String body = "{\"took\":1,\"errors\":false,\"items\":[]}";
			// Removes the client's prefix, so "/es/idx/_mapping" is recorded as "/idx/_mapping".
			String uri = exchange.getRequestURI().toString().substring("/es".length());
			// GET / is answered without being recorded, so the version request does not shift the
			// request indexes the tests check.
			if ("/".equals(uri)) {
				body = "{\"version\":{\"number\":\"7.10.2\"}}";
			} else {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				try (InputStream stream = exchange.getRequestBody()) {
					byte[] buffer = new byte[4096];
					// Reads the body to its end, where read returns -1.
					for (int n; (n = stream.read(buffer)) > 0;)
						in.write(buffer, 0, n);
				}
				requests.add(method + " " + uri);
				bodies.add(new String(in.toByteArray(), StandardCharsets.UTF_8));
				// Each recorded request uses up one failure from the budget; once the budget
				// reaches zero, the default 200 answer comes back.
				if (failures > 0) {
					failures--;
					status = failStatus;
					body = failBody;
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// A HEAD answer has no body, and -1 tells the JDK server that no content follows.
			exchange.sendResponseHeaders(status, "HEAD".equals(method) ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (!"HEAD".equals(method))
					out.write(bytes);
			}
		});
		server.start();
		client = RestClient.builder(new HttpHost("127.0.0.1", server.getAddress().getPort())).setPathPrefix("/es").build();
		storage = ESStorage.create(client);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		client.close();
		server.stop(0);
		// Removes the retry property the tests set, so it does not carry over into other test
		// classes in the same JVM.
		System.clearProperty("elasticsearch.retry");
	}

	@Before
	public void clear() {
		requests.clear();
		bodies.clear();
		// failStatus and failBody are left as they are, since they only matter while failures is
		// above zero.
		failures = 0;
	}

	private static void failNext(int count, int status, String body) {
		failStatus = status;
		failBody = body;
		// failures is written last, so the handler never sees a positive budget paired with the
		// previous status or body.
		failures = count;
	}

	private static JSONObject body(int i) {
		return JSON.parseObject(bodies.get(i));
	}

	@Test
	public void requestsHaveNoTypes() {
		Mapping mapping = new Mapping(Collections.singletonList(new ESProperty("age", DataType.LONG)));
		// The server reports version 7.10.2, and every request this test makes must come without
		// types.
		storage.indexExist("idx");
		storage.createIndex("idx", mapping, Settings.build().numberOfShards(2));
		storage.addOrUpdateField("idx", mapping);
		storage.updateSetting("idx", Settings.build().numberOfShards(2).numberOfReplicas(1).totalFieldsLimit(900));
		storage.save("idx", "_doc", Collections.singletonList(
				new ESRow(new ESColumn("id", 1), Collections.singletonList(new ESColumn("age", 3)))));
		storage.deleteByPk("idx", "_doc", Arrays.asList((Object) 1));

		for (String request : requests)
			assertFalse(request, request.contains("include_type_name"));
		assertFalse(requests.get(0).contains("ignore_throttled"));
		// Request 0 is HEAD /idx from indexExist; each query string is cut at "?" before the paths
		// are compared.
		assertEquals("HEAD /idx", requests.get(0).split("\\?")[0]);
		assertEquals("PUT /idx", requests.get(1).split("\\?")[0]);
		assertEquals("long", body(1).getJSONObject("mappings").getJSONObject("properties").getJSONObject("age")
				.getString("type"));
		assertEquals(2, body(1).getJSONObject("settings").getIntValue("number_of_shards"));
		assertEquals("PUT /idx/_mapping", requests.get(2).split("\\?")[0]);
		assertEquals("long", body(2).getJSONObject("properties").getJSONObject("age").getString("type"));
		assertEquals("PUT /idx/_settings", requests.get(3).split("\\?")[0]);
		// number_of_shards is missing from this body: only the replica count and the field limit
		// are sent, nested under index.
		assertEquals("{\"index\":{\"mapping\":{\"total_fields\":{\"limit\":900}},\"number_of_replicas\":1}}",
				bodies.get(3));
		assertEquals("POST /idx/_bulk", requests.get(4).split("\\?")[0]);
		// The first bulk line is an update action with no _type and retry_on_conflict set to 5;
		// the document line follows after the newline.
		assertEquals("{\"update\":{\"_index\":\"idx\",\"_id\":1,\"retry_on_conflict\":5}}", bodies.get(4).split("\n")[0]);
		// The delete body is a single action line that ends with the newline the bulk format
		// needs.
		assertEquals("{\"delete\":{\"_index\":\"idx\",\"_id\":1}}\n", bodies.get(5));
	}

	@Test
	public void aFailedRequestIsResentUpToTheRetryCount() {
		System.setProperty("elasticsearch.retry", "2");
		// Ten failures outlast the resends: one first try plus two resends gives the 3 recorded
		// requests.
		failNext(10, 500, "{}");
		try {
			storage.updateSetting("idx", Settings.build().numberOfReplicas(1));
			fail("a request that fails every time must throw");
		} catch (BosElasticSearchException expected) {
		}
		assertEquals(3, requests.size());
	}

	@Test
	public void theFirstOkAnswerStopsTheResend() {
		System.setProperty("elasticsearch.retry", "5");
		// Two 500 answers come before a 200, so the third request succeeds and only two of the
		// five allowed resends are used.
		failNext(2, 500, "{}");
		storage.addOrUpdateField("idx", new Mapping(Collections.singletonList(new ESProperty("age", DataType.LONG))));
		assertEquals(3, requests.size());
	}

	@Test
	public void anExistingIndexIsNotCreatedAgain() {
		System.setProperty("elasticsearch.retry", "5");
		// resource_already_exists_exception counts as success at once: one request is sent and
		// none is resent.
		failNext(10, 400, "{\"error\":{\"type\":\"resource_already_exists_exception\"},\"status\":400}");
		storage.createIndex("idx");
		assertEquals(1, requests.size());
		failNext(10, 400, "{\"error\":{\"type\":\"illegal_argument_exception\"},\"status\":400}");
		try {
			storage.createIndex("idx");
			fail("another error must throw once the resends fail");
		} catch (BosElasticSearchException expected) {
		}
		// Any other 400 error is resent: 1 request from before, plus 1 try and 5 resends, gives 7.
		assertEquals(7, requests.size());
	}
}
