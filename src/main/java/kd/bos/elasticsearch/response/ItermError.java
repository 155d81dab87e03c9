package kd.bos.elasticsearch.response;

/**
 * The error of a failed item or request, e.g. {"type":"mapper_parsing_exception","reason":".."}.
 */
public class ItermError {

	private String type;
	private String reason;

	public ItermError(String type, String reason) {
		this.type = type;
		this.reason = reason;
	}

	public String getType() {
		return type;
	}

	public String getReason() {
		return reason;
	}
}
