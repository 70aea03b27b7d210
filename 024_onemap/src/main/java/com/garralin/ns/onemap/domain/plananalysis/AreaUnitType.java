/*
 * Area units, each with an integer code and the number of square meters in one unit; of maps a
 * stored code back to its unit.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import java.time.DateTimeException;

public enum AreaUnitType {
    /**
     * 未知
     */
    UNKNOWN(0,Double.NaN),
    /**
     * 平方米
     */
    METER_SQUARE(1,1),
    /**
     * 平方千米
     */
    KILOMETER_SQUARE(2,1000*1000),
    /**
     * 亩
     */
    MU(3,666.67)
   ;


    private int type;
    /**
     * Square meters per one unit, so an area in this unit times factor gives square meters: 2 mu ×
     * 666.67 = 1333.34. UNKNOWN uses NaN, so any product with it is NaN.
     */
    private double factor;
    private AreaUnitType(int type,double factor) {
        this.type = type;
        this.factor=factor;
    }

    private static final AreaUnitType[] ENUMS = values();

    /**
     * Looks the code up by position in declaration order, which works because the codes run 0 to 3
     * like the ordinals. Any other code throws.
     */
    public static AreaUnitType of(int type) {
        if (type < 0 || type >= ENUMS.length) {
            throw new DateTimeException("Invalid value for AreaUnitType: " + type);
        }
        return ENUMS[type];
    }


    public int getType() {
        return type;
    }

    public double getFactor() {
        return factor;
    }
}
