package kd.bos.elasticsearch;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * The real Elasticsearch 6.8.23 node, started in-process on 127.0.0.1 for the tests and the README.
 */
public class EmbeddedElasticsearch extends Node {

	private static int sharedPort;

	private EmbeddedElasticsearch(int httpPort) throws Exception {
		super(InternalSettingsPreparer.prepareEnvironment(Settings.builder()
				.put("path.home", Files.createTempDirectory("es-home").toString())
				.put("network.host", "127.0.0.1")
				.put("discovery.type", "single-node")
				.put("cluster.routing.allocation.disk.threshold_enabled", false)
				.put("http.port", httpPort)
				.build(), null), Collections.singletonList(Netty4Plugin.class), true);
		start();
	}

	@Override
	protected void registerDerivedNodeNameWithLogger(String nodeName) {
	}

	/**
	 * Starts one node for the whole JVM on a free port, and returns that port.
	 */
	public static synchronized int port() throws Exception {
		if (sharedPort == 0) {
			int port;
			try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				port = socket.getLocalPort();
			}
			new EmbeddedElasticsearch(port);
			sharedPort = port;
		}
		return sharedPort;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		EmbeddedElasticsearch node = new EmbeddedElasticsearch(port);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				node.close();
			} catch (Exception e) {
			}
		}));
		System.out.println("Elasticsearch 6.8.23 started on http://127.0.0.1:" + port);
		// The node's threads are daemons: keep the JVM alive until it is stopped.
		Thread.currentThread().join();
	}
}
