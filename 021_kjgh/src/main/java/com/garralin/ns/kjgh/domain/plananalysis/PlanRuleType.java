/*
 * Lists plan rule outcomes, each tied to a fixed integer code that getValue returns.
 */
package com.garralin.ns.kjgh.domain.plananalysis;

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
