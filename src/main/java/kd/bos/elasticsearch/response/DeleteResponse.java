/*
 * Holds a delete result: the time taken, an errors flag and one item per document. ESResponse
 * builds it by passing this class to fastjson parseObject, which matches JSON keys to these
 * properties.
 */
package kd.bos.elasticsearch.response;

import java.util.List;

public class DeleteResponse extends ESResponseData {

	private Integer took;
	private Boolean errors;
	private List<ItemObject> items;

	public DeleteResponse(Integer took, Boolean errors, List<ItemObject> items) {
		this.took = took;
		this.errors = errors;
		this.items = items;
	}

	public Integer getTook() {
		return took;
	}

	public Boolean getErrors() {
		return errors;
	}

	public void setTook(Integer took) {
		this.took = took;
	}

	public void setErrors(Boolean errors) {
		this.errors = errors;
	}

	public void setItems(List<ItemObject> items) {
		this.items = items;
	}

	public List<ItemObject> getItems() {
		return items;
	}
}
