package kd.bos.encrypt;

/**
 * Stand-in for the platform's Encrypters. The platform stores passwords encoded; here they are
 * configured in plain text, so the value is returned as given.
 */
public class Encrypters {

    public static String decode(String value) {
        return value;
    }
}
