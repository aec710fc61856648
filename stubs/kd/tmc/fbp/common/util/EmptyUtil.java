// Stand-in for another module of the maker (kd.tmc.fbp), written for this project; not that module's code.
package kd.tmc.fbp.common.util;

import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    /** False for null, an empty string, collection or map, and a number 0 (an unset reference). */
    public static boolean isNoEmpty(Object value) {
        if (value instanceof String) {
            return !((String) value).isEmpty();
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null;
    }
}
