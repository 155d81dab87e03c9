package kd.bos.exception;

/**
 * Stand-in for the platform's error code registry: only the code this library raises.
 */
public class BosErrorCode {

    public static final BosErrorCode bosElasticSearch = new BosErrorCode("bos.elasticsearch");

    private final String code;

    private BosErrorCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
