/*
 * Treats only null as empty, so an empty string or list counts as not empty.
 */
package com.welvolor.android.utils;

public class BRUtils {

    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
