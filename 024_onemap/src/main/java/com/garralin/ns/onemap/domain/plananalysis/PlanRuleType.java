/*
 * Four rule kinds, each carrying a fixed int from getValue that here equals its ordinal; for
 * example, IntersectLegal gives 3.
 */
package com.garralin.ns.onemap.domain.plananalysis;

public enum PlanRuleType {
    Unknown(0),
    AllLegal(1),
    IntersectUnLegal(2),
    IntersectLegal(3);

    private int value;

    PlanRuleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
