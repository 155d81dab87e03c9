/*
 * Subclass of ESRequest that adds no fields, constructors or behaviour.
 */
package kd.bos.elasticsearch.request;

public class DeleteDataRequest extends ESRequest {
}
