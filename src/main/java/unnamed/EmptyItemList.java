/*
 * Shares one immutable empty list, and the private constructor prevents instances.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyItemList {
    private EmptyItemList() {}

    /** An empty, unmodifiable list. */
    public static final List<Object> EMPTY = Collections.emptyList();
}
