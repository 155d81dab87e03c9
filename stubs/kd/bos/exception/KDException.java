package kd.bos.exception;

/**
 * Stand-in for the platform's unchecked KDException. The message is the error code followed by the
 * given text.
 */
public class KDException extends RuntimeException {

    public KDException(BosErrorCode errorCode, Object[] args) {
        super(errorCode + ": " + args[0]);
    }

    public KDException(BosErrorCode errorCode, String message, Throwable cause) {
        super(errorCode + ": " + message, cause);
    }
}
