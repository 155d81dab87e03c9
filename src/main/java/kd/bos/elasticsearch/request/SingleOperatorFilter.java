/*
 * Declares a class with no members.
 */
package kd.bos.elasticsearch.request;

public class SingleOperatorFilter {
}
