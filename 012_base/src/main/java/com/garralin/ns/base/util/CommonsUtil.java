package com.garralin.ns.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Predicate;

/**
 * Small list and number helpers used by the smart tools.
 */
public class CommonsUtil {

    public static class Lists {
        /** First element matching the predicate, or null. */
        public static <T> T filter(List<T> list, Predicate<T> predicate) {
            return list == null ? null : list.stream().filter(predicate).findFirst().orElse(null);
        }
    }

    public static class BigDecimals {
        /** value / divisor rounded half-up to scale places; null counts as 0. */
        public static double divDouble(Number value, double divisor, int scale) {
            if (value == null) {
                return 0;
            }
            return new BigDecimal(value.toString()).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
        }
    }
}
