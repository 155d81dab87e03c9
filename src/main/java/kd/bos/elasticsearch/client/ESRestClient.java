/*
 * Wraps the Elasticsearch low-level RestClient. Building from an ESConfig splits the
 * comma-separated host list, optionally sets up TLS trust and basic authentication, and applies
 * pool and timeout limits from ESConfig's static values. It then immediately sends GET / to learn
 * the server's major version, so construction needs a reachable cluster and throws if the version
 * can't be read. Callers send raw requests through the public execute, while the private execute
 * turns each outcome, errors included, into an ESResponse. Closing shuts the RestClient and asks
 * ESClientFactory to clear the entry for this config.
 */
package kd.bos.elasticsearch.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import kd.bos.elasticsearch.config.ESConfig;
import kd.bos.elasticsearch.exception.BosElasticSearchException;
import kd.bos.elasticsearch.factory.ESClientFactory;
import kd.bos.elasticsearch.request.ESRequest;
import kd.bos.elasticsearch.response.ESInfoResponse;
import kd.bos.elasticsearch.response.ESResponse;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.NodeSelector;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;

public class ESRestClient implements AutoCloseable {

    /**
     * Set during construction and closed by close; both constructors end with the GET / version
     * probe through it.
     */
    private RestClient client;
    /**
     * Holds only the major version, e.g. 7 for a server reporting "7.10.2"; only initServerVersion
     * sets it.
     */
    private int serverVersion;
    protected final static Log logger = LogFactory.getLog("ESRestClient");
    /**
     * Null when built from an existing RestClient, and close passes it to
     * ESClientFactory.clearClient as it is.
     */
    private ESConfig config;

    public ESRestClient(ESConfig config) {
        this.config = config;
        init(config);
    }

    /**
     * Reuses a client built elsewhere but still sends the GET / probe; if the probe fails the
     * exception leaves this constructor and the passed client stays open.
     */
    public ESRestClient(RestClient client) {
        this.client = client;
        initServerVersion();
    }

    /**
     * Sends the request unchanged and returns the raw Response; unlike the private overload,
     * failures propagate as IOException, including ResponseException for error statuses.
     */
    public Response execute(Request request) throws IOException {
        return client.performRequest(request);
    }

    public int getServerVersion() {
        return serverVersion;
    }

    @Override
    public void close() throws Exception {
        if (client != null) {
            client.close();
        }
        ESClientFactory.clearClient(config);
    }

    private void init(ESConfig config) {
        String name = config.getUserName();
        String np = config.getNp();
        // A null or empty schema falls back to plain http; only the exact lower-case "https"
        // enables the TLS branch below.
        String schema = StringUtils.isEmpty(config.getSchema()) ? "http" : config.getSchema();
        String certPath = config.getCertPath();
        String certPassword = config.getCertPassword();
        String[] hosts = config.getHosts().split(",");
        HttpHost[] httpHosts = new HttpHost[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            // Splits on the last colon, e.g. "node1:9201" gives host node1 and port 9201. Without
            // a colon, or with one only at index 0, the whole text is the host and the port stays
            // 9200. A non-numeric port is logged and rethrown.
            int portIdx = hosts[i].lastIndexOf(":");
            int port = 9200;
            String ip = hosts[i];
            if (portIdx > 0) {
                try {
                    port = Integer.parseInt(hosts[i].substring(portIdx + 1));
                } catch (NumberFormatException e) {
                    logger.error("ESRestClient monitor.es.url parse exception ,check it ", e);
                    throw e;
                }
                ip = hosts[i].substring(0, portIdx);
            }
            httpHosts[i] = new HttpHost(ip, port, schema);
        }
        RestClientBuilder builder = RestClient.builder(httpHosts);
        SSLContext sslContext;
        InputStream inputStream = null;
        try {
            if ("https".equals(schema)) {
                // With no trust store path the JVM default SSL context is used. Otherwise the
                // PKCS12 store at certPath is opened with the password decoded by Encrypters, and
                // its certificates become the trust material.
                if (StringUtils.isEmpty(certPath)) {
                    sslContext = SSLContexts.createDefault();
                } else {
                    Path trustStorePath = Paths.get(certPath);
                    KeyStore trustStore = KeyStore.getInstance("pkcs12");
                    certPassword = Encrypters.decode(certPassword);
                    inputStream = Files.newInputStream(trustStorePath);
                    trustStore.load(inputStream, certPassword.toCharArray());
                    SSLContextBuilder sslContextBuilder = SSLContexts.custom().loadTrustMaterial(trustStore, null);
                    sslContext = sslContextBuilder.build();
                }
            } else {
                sslContext = null;
            }
        } catch (Exception e) {
            // Any failure above, such as a missing file or a wrong password, ends construction
            // with BosElasticSearchException; the finally block still closes the stream.
            logger.error("ESRestClient trust store " + certPath + " load exception, check it ", e);
            throw new BosElasticSearchException("elasticsearch trust store " + certPath + " can't be loaded.", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            }
        }
        // Effectively final copy so the lambdas below can capture it; it is null for http.
        SSLContext fSSLcontext = sslContext;

        // Credentials are registered for any host and realm only when a user name is given. The
        // pool limits from ESConfig are applied only in this branch.
        if (name != null) {
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(name, np));
            builder.setHttpClientConfigCallback(rcc -> {
                rcc.setDefaultCredentialsProvider(credentialsProvider);
                rcc.setMaxConnPerRoute(ESConfig.getMaxPerRouteConn());
                rcc.setMaxConnTotal(ESConfig.getMaxTotalConn());
                rcc.setSSLContext(fSSLcontext);
                return rcc;
            });

        } else {
            builder.setHttpClientConfigCallback(rcc -> {
                rcc.disableAuthCaching();
                rcc.setSSLContext(fSSLcontext);
                return rcc;
            });
        }

        // without master.
        builder.setNodeSelector(NodeSelector.SKIP_DEDICATED_MASTERS);

        // Timeouts come from ESConfig's static fields, read at the time this callback runs.
        builder.setRequestConfigCallback(rcc -> {
            rcc.setConnectTimeout(ESConfig.getSocketTimeout());
            rcc.setSocketTimeout(ESConfig.getQueryTimeout());
            rcc.setConnectionRequestTimeout(ESConfig.getConnectionTimeout());
            return rcc;
        });

        client = builder.build();
        try {
            initServerVersion();
        } catch (RuntimeException e) {
            // The client built here is closed again, since no caller gets it.
            try {
                client.close();
            } catch (IOException ignored) {}
            throw e;
        }
    }

    private void initServerVersion() {

        // The private execute turns I/O and HTTP failures into a response instead of throwing, so
        // null data marks a failed probe; its message and error are carried into the exception.
        ESResponse esResponse = execute(new Request(ESRequest.RequestType.GET.name(), "/"), ESInfoResponse.class);
        if (esResponse.getData() == null) {
            throw new BosElasticSearchException("elasticsearch server version can't be read: " + esResponse.getMsg(), esResponse.getError());
        }
        String number = ((ESInfoResponse)esResponse.getData()).getVersion().getNumber();
        // Takes the text before the first dot: "7.10.2" gives index 1, substring "7" and
        // serverVersion 7.
        int index = number.trim().indexOf("."); //get big version
        String version = number.substring(0,index);
        serverVersion = Integer.parseInt(version);
    }

    /**
     * Reads the body as a string when an entity exists and hands it, with responseDataCls, to
     * ESResponse. Only status 200 counts as success; any other status returned here becomes a
     * failure whose message includes the code.
     */
    private ESResponse execute(Request request, Class responseDataCls) {
        try {
            Response esResponse = client.performRequest(request);

            String rspString = null;
            HttpEntity httpEntity = esResponse.getEntity();
            if (httpEntity != null) {
                rspString = EntityUtils.toString(httpEntity);
            }

            if (esResponse.getStatusLine().getStatusCode() == 200) {
                return new ESResponse(true, "success", null,
                        rspString, null, esResponse.getStatusLine(), esResponse.getHost(), responseDataCls);
            } else {
                return new ESResponse(false, "fail,status code: " + esResponse.getStatusLine().getStatusCode(), null,
                        rspString, null, esResponse.getStatusLine(), esResponse.getHost(), responseDataCls);
            }
        } catch (IOException | IllegalStateException e) {
            logger.error("execute es request error", e);
            // Throw exception on server
            if (e instanceof ResponseException) {
                // For an error status the body is still read so the caller sees the server's error
                // text; if reading it fails, the body stays null. Other I/O or state errors give a
                // failure with no body, status or host.
                Response response = ((ResponseException)e).getResponse();
                String respString = null;
                try {
                    respString = EntityUtils.toString(response.getEntity());
                } catch (IOException e1) {}
                return new ESResponse(false, e.getMessage(), e, respString,  null,
                        response.getStatusLine(), null, responseDataCls);
            }
            return new ESResponse(false, e.getMessage(), e, null,
                    null, null, null, responseDataCls);
        }
    }

}
