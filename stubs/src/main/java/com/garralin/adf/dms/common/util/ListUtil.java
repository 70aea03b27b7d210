// Stand-in for the maker's class ListUtil.
package com.garralin.adf.dms.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ListUtil {

    public static <T> List<T> findAll(List<T> list, Predicate<T> predicate) {
        return list == null ? new ArrayList<>() : list.stream().filter(predicate).collect(Collectors.toList());
    }

    public static <T> T find(List<T> list, Predicate<T> predicate) {
        return list == null ? null : list.stream().filter(predicate).findFirst().orElse(null);
    }

    public static <T, R> List<R> convertAll(T[] array, Function<T, R> converter) {
        return Arrays.stream(array).map(converter).collect(Collectors.toList());
    }

    public static <T, R> List<R> convertAll(List<T> list, Function<T, R> converter) {
        return list.stream().map(converter).collect(Collectors.toList());
    }
}
