package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    private MapFactory() {}

    /** A map from each pair's name to its value, in the order given. */
    @SafeVarargs
    public static Map<String, Object> mapOf(Map.Entry<String, ?>... pairs) {
        var map = new LinkedHashMap<String, Object>();
        for (var pair : pairs) map.put(pair.getKey(), pair.getValue());
        return map;
    }
}
