/*
 * Gives enums an int code; getByValue returns the first constant with a matching code, or empty
 * for a null value or a non-enum class.
 */
package com.garralin.adf.gis.basic;

import java.util.Arrays;
import java.util.Optional;

/**
 * 带数值的枚举
 */
public interface IEnum {

    int getValue();

    static <T extends IEnum> Optional<T> getByValue(Class<T> enumClass, Integer value) {
        if (value == null || enumClass.getEnumConstants() == null) {
            return Optional.empty();
        }
        return Arrays.stream(enumClass.getEnumConstants()).filter(x -> x.getValue() == value).findFirst();
    }
}
