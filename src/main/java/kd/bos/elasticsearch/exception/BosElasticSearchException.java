/*
 * Unchecked base exception for the Elasticsearch layer; each constructor passes its message and
 * cause straight to RuntimeException.
 */
package kd.bos.elasticsearch.exception;

/**
 * Elasticsearch基础异常
 *
 */
public class BosElasticSearchException extends RuntimeException {

    public BosElasticSearchException() {
        super();
    }

    public BosElasticSearchException(String message) {
        super(message);
    }

    public BosElasticSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
