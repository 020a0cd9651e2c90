/*
 * Keeps the caller's array itself, not a copy, so later writes to the array show through size and
 * iteration.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/** A read-only collection over the given array. */
public final class ArrayCollection<T> extends AbstractCollection<T> {
    private final T[] values;

    public ArrayCollection(T[] values) {
        this.values = values;
    }

    @Override
    public Iterator<T> iterator() {
        // This iterator rejects remove.
        return Arrays.asList(values).iterator();
    }

    @Override
    public int size() {
        return values.length;
    }
}
