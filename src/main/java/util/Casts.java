/*
 * Casts an object to whatever type the caller expects, without any runtime check.
 */
package util;

public final class Casts {
    @SuppressWarnings("unchecked")
    public static <T> T unsafeCast(Object object) {
        return (T) object;
    }
}
