// Stand-in for the maker's class StringUtil.
package com.garralin.adf.dms.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmptyOrWhiteSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** s without the suffix at its end, repeatedly. */
    public static String trimEnd(String s, String suffix) {
        while (s != null && !suffix.isEmpty() && s.endsWith(suffix)) {
            s = s.substring(0, s.length() - suffix.length());
        }
        return s;
    }

    /** Splits s at the separator and converts each non-blank part. */
    public static <T> List<T> split(String s, String separator, Function<String, T> converter) {
        List<T> list = new ArrayList<>();
        if (isEmptyOrWhiteSpace(s)) {
            return list;
        }
        for (String part : s.split(java.util.regex.Pattern.quote(separator))) {
            if (!part.trim().isEmpty()) {
                list.add(converter.apply(part.trim()));
            }
        }
        return list;
    }
}
