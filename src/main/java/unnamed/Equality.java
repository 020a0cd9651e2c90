/*
 * Two nulls compare equal, but a null against a non-null value does not.
 */
package unnamed;

import java.util.Objects;

public final class Equality {
    private Equality() {}

    /** Null-safe equals. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
