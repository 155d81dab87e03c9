/*
 * Builds a filter tree with ESFilterBuilder and checks the JSON it yields. It then runs that JSON
 * as a query on the embedded node, to show the server accepts it and selects the expected rows.
 */
package kd.bos.elasticsearch.request.filter;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.elasticsearch.EmbeddedElasticsearch;
import kd.bos.elasticsearch.api.ESStorage;
import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.request.DataType;
import kd.bos.elasticsearch.request.ESColumn;
import kd.bos.elasticsearch.request.ESProperty;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;

import org.apache.http.HttpHost;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.junit.Test;

public class ESFilterBuilderTest {

	private static ESRow row(int id, String a, long b, String c) {
		return new ESRow(new ESColumn("id", id),
				Arrays.asList(new ESColumn("a", a), new ESColumn("b", b), new ESColumn("c", c)));
	}

	@Test
	public void linkedFiltersMakeAQueryTheServerRuns() throws Exception {
		// The calls nest from the left as (a=x AND b=1) OR c=z: the and becomes a bool must, and
		// the or becomes a bool should whose first clause is the earlier tree.
		ESFilter filter = ESFilterBuilder.equal("a", "x").and(ESFilterBuilder.equal("b", 1)).or(ESFilterBuilder.equal("c", "z"));
		assertEquals(JSON.parseObject("{\"bool\":{\"should\":[{\"bool\":{\"must\":[{\"term\":{\"a\":\"x\"}},"
				+ "{\"term\":{\"b\":1}}]}},{\"term\":{\"c\":\"z\"}}]}}"), filter.toJson());
		// A single equal yields a bare term query with no bool wrapper.
		assertEquals(JSON.parseObject("{\"term\":{\"c\":\"z\"}}"), ESFilterBuilder.equal("c", "z").toJson());

		String host = "127.0.0.1:" + EmbeddedElasticsearch.port();
		ESStorage storage = ESStorage.create(new ESConfig(host));
		// a and c are mapped as keyword, so a term query matches the whole stored value.
		storage.createIndex("filtered", new Mapping(Arrays.asList(new ESProperty("a", DataType.KEYWORD),
				new ESProperty("b", DataType.LONG), new ESProperty("c", DataType.KEYWORD))), Settings.build().numberOfShards(1));
		// Traced through the filter: row 1 matches through a=x and b=1, row 2 fails on b=2, row 3
		// matches through c=z, and row 4 matches nothing, so ids 1 and 3 are expected.
		storage.save("filtered", "_doc", Arrays.asList(row(1, "x", 1, "n"), row(2, "x", 2, "n"), row(3, "y", 1, "z"),
				row(4, "y", 2, "n")));

		JSONObject search = new JSONObject();
		search.put("query", filter.toJson());
		Request request = new Request("POST", "/filtered/_search");
		request.setJsonEntity(search.toJSONString());
		List<String> ids = new ArrayList<>();
		// A separate client, closed by try-with-resources; each hit carries its _id as a string.
		try (RestClient client = RestClient.builder(HttpHost.create(host)).build()) {
			JSONArray hits = JSON.parseObject(EntityUtils.toString(client.performRequest(request).getEntity()))
					.getJSONObject("hits").getJSONArray("hits");
			for (int i = 0; i < hits.size(); i++)
				ids.add(hits.getJSONObject(i).getString("_id"));
		}
		// The hits come back in score order, so the ids are sorted before the comparison.
		Collections.sort(ids);
		assertEquals(Arrays.asList("1", "3"), ids);
	}
}
