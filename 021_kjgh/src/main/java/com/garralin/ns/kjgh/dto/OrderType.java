/*
 * Four reorder moves, each carrying an integer code and a description, with a lookup from the
 * code.
 */
package com.garralin.ns.kjgh.dto;

public enum OrderType {
    TOP(0, "置顶"),
    UP(1, "上移"),
    DOWN(2, "下移"),
    BOTTOM(3, "置底");

    private static OrderType[] ENUMS = OrderType.values();
    int value;
    String desc;

    OrderType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Indexes values() by position, which relies on codes 0 to 3 matching declaration order: of(2)
     * gives DOWN, and of(4) throws.
     */
    public static OrderType of(int value) {
        if (value >= 0 && value < ENUMS.length) {
            return ENUMS[value];
        }

        throw new IndexOutOfBoundsException("value");
    }

    public int getValue() {
        return this.value;
    }

    public String getDesc() {
        return this.desc;
    }
}
