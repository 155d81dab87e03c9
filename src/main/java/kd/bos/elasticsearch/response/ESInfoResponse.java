package kd.bos.elasticsearch.response;

/**
 * Parsed answer of GET "/". Only the version is kept, e.g. {"version":{"number":"6.8.23"}}.
 */
public class ESInfoResponse extends ESResponseData {

	private Version version;

	public ESInfoResponse(Version version) {
		this.version = version;
	}

	public Version getVersion() {
		return version;
	}

	public static class Version {

		private String number;

		public Version(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}
	}
}
