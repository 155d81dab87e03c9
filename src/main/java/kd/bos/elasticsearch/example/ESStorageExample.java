/*
 * Drives one ESStorage through a full set of index and document operations, then reads the results
 * back through the high-level client for the same region. The writes are index creation with a
 * text field that has a keyword subfield, a two-row save, a field addition, a setting change and a
 * delete by key. Both the storage and the client are looked up by REGION, so they reach the same
 * server. The reads come last, so they show the state after every write.
 */
package kd.bos.elasticsearch.example;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.elasticsearch.api.ESStorage;
import kd.bos.elasticsearch.factory.ElasticSearchFactory;
import kd.bos.elasticsearch.request.DataType;
import kd.bos.elasticsearch.request.ESColumn;
import kd.bos.elasticsearch.request.ESProperty;
import kd.bos.elasticsearch.request.ESRow;
import kd.bos.elasticsearch.request.Fields;
import kd.bos.elasticsearch.request.Mapping;
import kd.bos.elasticsearch.request.Settings;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * Runs every ESStorage job once against the region "demo", configured by the system property
 * elasticsearch.server.demo (e.g. "host=127.0.0.1:9200"), then prints what the server holds.
 */
public class ESStorageExample {

	private static final String REGION = "demo";
	private static final String INDEX = "example_people";

	public static void main(String[] args) throws Exception {
		ESStorage storage = ESStorage.create(REGION);

		ESProperty name = new ESProperty("name", DataType.TEXT);
		Fields keyword = new Fields("keyword", DataType.KEYWORD);
		// Values longer than 256 characters are left out of the keyword subfield, so name stays
		// full text while name.keyword serves exact matches on short values.
		keyword.setIgnoreAbove(256L);
		name.setFields(keyword);
		Mapping mapping = new Mapping(Arrays.asList(name, new ESProperty("age", DataType.LONG)));
		// The settings are chained on one builder, and ESStorageTest shows they reach the server
		// as index.number_of_shards and index.number_of_replicas.
		storage.createIndex(INDEX, mapping, Settings.build().numberOfShards(1).numberOfReplicas(0));

		// The first column of each row is the document id, and the list holds its source fields.
		storage.save(INDEX, "_doc", Arrays.asList(
				new ESRow(new ESColumn("id", 1), Arrays.asList(new ESColumn("name", "Ann Lee"), new ESColumn("age", 34))),
				new ESRow(new ESColumn("id", 2), Arrays.asList(new ESColumn("name", "Bob Chen"), new ESColumn("age", 41)))));
		System.out.println("indexExist(" + INDEX + "): " + storage.indexExist(INDEX));

		ESProperty born = new ESProperty("born", DataType.DATE);
		// The date format is the built-in yyyy-MM-dd pattern of Elasticsearch.
		born.setFormat("date");
		storage.addOrUpdateField(INDEX, new Mapping(Collections.singletonList(born)));
		storage.updateSetting(INDEX, Settings.build().maxResultWindow(20000));
		// Only document 2 is removed, so the loop below prints the source of document 1 and "not
		// found" for 2.
		storage.deleteByPk(INDEX, "_doc", Collections.singletonList((Object) 2));

		RestHighLevelClient client = ElasticSearchFactory.getEsClient(REGION);
		// On a 6.x server, include_type_name=true keeps the type level (_doc) in the mapping
		// answer.
		System.out.println("mapping: " + EntityUtils.toString(client.getLowLevelClient()
				.performRequest(new Request("GET", "/" + INDEX + "/_mapping?include_type_name=true")).getEntity()));
		for (String id : new String[] {"1", "2"}) {
			GetResponse doc = client.get(new GetRequest(INDEX, "_doc", id), RequestOptions.DEFAULT);
			System.out.println("document " + id + ": " + (doc.isExists() ? doc.getSourceAsString() : "not found"));
		}
		// The cached clients keep their I/O threads alive.
		System.exit(0);
	}
}
