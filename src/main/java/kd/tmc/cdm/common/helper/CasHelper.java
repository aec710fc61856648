/*
 * Checks for a null or empty string; a string of spaces counts as not empty.
 */
package kd.tmc.cdm.common.helper;

public class CasHelper {
    /** 为null或空串 */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
