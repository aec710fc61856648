// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean hasLength(String value) {
        return value != null && !value.isEmpty();
    }
}
