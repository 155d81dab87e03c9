package kd.bos.util;

import java.util.function.Consumer;

/**
 * Stand-in for the platform's ConfigurationUtil. The platform calls the observer again whenever the
 * setting changes; here the setting is the integer system property named by the key, read once.
 */
public class ConfigurationUtil {

    public static void observeInteger(String key, int defaultValue, Consumer<Integer> observer) {
        observer.accept(Integer.getInteger(key, defaultValue));
    }
}
