/*
 * Static guards that throw on bad input: null is rejected with NullPointerException, and a false
 * state throws IllegalStateException with a formatted message.
 */
package util;

public final class Preconditions {
    public static <T> T checkObject(T reference) {
        // Calling getClass on null throws NullPointerException, so this line works as a null
        // check.
        reference.getClass();
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkState(boolean expression, String errorMessage, Object... args) {
        if (!expression) {
            throw new IllegalStateException(String.format(errorMessage, args));
        }
    }
}
