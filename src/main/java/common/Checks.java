package common;

/**
 * Argument checks shared by the library-like packages.
 */
public final class Checks {

    private Checks() {}

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
