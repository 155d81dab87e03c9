/*
 * Static entry point that creates an exact-match term filter for one field.
 */
package kd.bos.elasticsearch.request.filter;

public class ESFilterBuilder {
	public static ESFilter equal(String fieldName, Object value) {
		return new EQFilter(fieldName, value);
	}
}
