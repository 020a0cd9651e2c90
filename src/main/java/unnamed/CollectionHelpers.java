package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/** List helpers used by MainActivity's account and SMS candidate lookups. */
public final class CollectionHelpers {
    private CollectionHelpers() {}

    /** The first element, or null when the list is empty. */
    public static <T> T firstOrNull(List<? extends T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first element; throws NoSuchElementException when the list is empty. */
    public static <T> T first(List<? extends T> list) {
        if (list.isEmpty()) throw new NoSuchElementException("List is empty.");
        return list.get(0);
    }

    /** A new list with the elements in iteration order. */
    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        var list = new ArrayList<T>();
        for (T item : iterable) list.add(item);
        return list;
    }
}
