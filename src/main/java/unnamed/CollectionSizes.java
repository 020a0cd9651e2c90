package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    private CollectionSizes() {}

    /** The size of a collection, or 10 for any other iterable: a starting capacity for a copy. */
    public static int sizeHint(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
