package unnamed;

import java.util.AbstractMap;
import java.util.Map;

public final class Pairs {
    private Pairs() {}

    /** The pair of a reply value and its name; mapOf keys the reply by the name. */
    public static <V> Map.Entry<String, V> of(V value, String name) {
        return new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
