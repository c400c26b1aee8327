package syvonor.imagedownloader.util;

public class PreconditionUtil {

    /**
     * Throws NullPointerException when the reference is null.
     */
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }
}
