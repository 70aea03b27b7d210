/*
 * Lists the four sibling-reordering moves used by MonitorIndexSystemService.updateOrder, each with
 * a numeric code and a label.
 */
package com.garralin.ns.onemap.service.monitorindex;

public enum OrderType {
    /**
     * 置顶
     */
    TOP(0, "置顶"),
    /**
     * 上移
     */
    UP(1, "上移"),
    /**
     * 下移
     */
    DOWN(2, "下移"),
    /**
     * 置底
     */
    BOTTOM(3, "置底");
    /**
     * of() indexes this cached values() array directly, so each code must equal its constant's
     * declaration position, and any input outside 0 to 3 throws.
     */
    private static OrderType[] ENUMS = OrderType.values();
    int value;
    String desc;

    OrderType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static OrderType of(int value) {
        if (value < 0 || value >= ENUMS.length) {
            throw new IndexOutOfBoundsException("value");
        }
        return ENUMS[value];
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
