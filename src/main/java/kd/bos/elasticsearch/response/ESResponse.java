/*
 * Wraps the outcome of one server call: a success flag, a message, an exception, warnings, the
 * HTTP status line and the host, plus a body parsed into the ESResponseData subclass the caller
 * names.
 */
package kd.bos.elasticsearch.response;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.StatusLine;

/**
 * ES服务器返回的结果
 *
 */
public class ESResponse {
	private boolean ok;
	private String msg;
	private Throwable error;
	private ESResponseData data;
	private List<String> warns;
	private StatusLine statusLine;
	private HttpHost host;

	public ESResponse(boolean ok, String msg, Throwable error, String data, List<String> warns, StatusLine statusLine,
			HttpHost host, Class cls) {
		super();
		this.ok = ok;
		this.msg = msg;
		this.error = error;
		// Parsing is skipped for Void.class or for a null or empty body, leaving data null.
		// Otherwise parseData casts the fastjson result, so cls must be an ESResponseData subclass
		// or a ClassCastException follows.
		if (Void.class != cls && data != null && data.length() != 0) {
			this.data = parseData(data, cls);
		}
		this.warns = warns;
		this.statusLine = statusLine;
		this.host = host;
	}

	public boolean isOk() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}

	public Throwable getError() {
		return error;
	}

	public ESResponseData getData() {
		return data;
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}

	public HttpHost getHost() {
		return host;
	}

	private ESResponseData parseData(String data, Class cls) {
		return (ESResponseData) JSONObject.parseObject(data, cls);
	}
}
