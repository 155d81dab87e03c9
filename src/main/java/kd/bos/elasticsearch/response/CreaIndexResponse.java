package kd.bos.elasticsearch.response;

/**
 * Parsed create index answer. On failure it holds the status and the error, e.g.
 * {"error":{"type":"resource_already_exists_exception","reason":".."},"status":400}.
 */
public class CreaIndexResponse extends ESResponseData {

	private int status;
	private ItermError error;

	public CreaIndexResponse(int status, ItermError error) {
		this.status = status;
		this.error = error;
	}

	public int getStatus() {
		return status;
	}

	public ItermError getError() {
		return error;
	}
}
