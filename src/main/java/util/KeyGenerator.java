package util;

import java.util.concurrent.ConcurrentSkipListMap;

public final class KeyGenerator {
    private KeyGenerator() {
    }

    /** The key after the map's last one, 0 for an empty map, so keys follow insertion order. */
    public static Integer nextKey(ConcurrentSkipListMap map) {
        return map.isEmpty() ? 0 : (Integer) map.lastKey() + 1;
    }
}
