package kd.bos.elasticsearch.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kd.bos.elasticsearch.EmbeddedElasticsearch;
import kd.bos.elasticsearch.config.ESConfig;

import org.junit.BeforeClass;
import org.junit.Test;

public class ESStorageTest {

	private static ESStorage storage;

	@BeforeClass
	public static void startServer() throws Exception {
		storage = ESStorage.create(new ESConfig("127.0.0.1:" + EmbeddedElasticsearch.port()));
	}

	@Test
	public void createIndexMakesItExist() {
		assertFalse(storage.indexExist("plain"));
		storage.createIndex("plain");
		assertTrue(storage.indexExist("plain"));
	}
}
