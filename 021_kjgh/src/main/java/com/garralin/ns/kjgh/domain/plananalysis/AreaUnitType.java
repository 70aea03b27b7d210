/*
 * Area units, each pairing a numeric code with a factor in square metres per unit, so 2 MU gives 2
 * × 666.67 = 1333.34 m².
 */
package com.garralin.ns.kjgh.domain.plananalysis;

import java.time.DateTimeException;

/**
 * 面积单位
 */
public enum AreaUnitType {
    /**
     * A NaN factor makes any area multiplied by it NaN.
     */
    UNKNOWN(0, Double.NaN), //未知单位
    METER_SQUARE(1, 1d),//平方米
    KILOMETER_SQUARE(2, 1000000d),//平方千米
    MU(3, 666.67);//亩

    private static final AreaUnitType[] ENUMS = AreaUnitType.values();

    public int getType() {
        return type;
    }

    public double getFactor() {
        return factor;
    }

    private int type;
    private double factor;

    AreaUnitType(int type, double factor) {
        this.type = type;
        this.factor = factor;
    }

    public static AreaUnitType of(int value) {
        // Lookup is by declaration position, which equals the type code while codes run 0 to 3 in
        // order; other values throw.
        if (value < 0 || value >= ENUMS.length) {
            throw new DateTimeException("Invalid value for AreaUnitType: " + value);
        }
        return ENUMS[value];
    }
}
