package com.dorvolio.live.util;

import java.util.Arrays;
import java.util.Map;

public class Utils {

    /**
     * Like the map's own toString, but arrays, also those in nested maps, are shown by their content.
     */
    public static String mapToString(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=').append(value instanceof Object[] ? Arrays.deepToString((Object[]) value)
                    : value instanceof Map ? mapToString((Map<?, ?>) value) : value);
        }
        return sb.append('}').toString();
    }
}
