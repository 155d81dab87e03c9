package kd.bos.elasticsearch.client;

import java.io.IOException;
import java.util.List;

import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.CheckedConsumer;
import org.elasticsearch.common.xcontent.NamedXContentRegistry;

/**
 * High-level client over an already built RestClient; doClose runs when the client is closed.
 */
public class BosRestHighLevelClient extends RestHighLevelClient {

    public BosRestHighLevelClient(RestClient restClient, CheckedConsumer<RestClient, IOException> doClose,
            List<NamedXContentRegistry.Entry> namedXContentEntries) {
        super(restClient, doClose, namedXContentEntries);
    }
}
