package kd.bos.logging;

/**
 * Stand-in for the platform's LogFactory: hands out a java.util.logging backed Log.
 */
public class LogFactory {

    public static Log getLog(String name) {
        return new Log(name);
    }
}
