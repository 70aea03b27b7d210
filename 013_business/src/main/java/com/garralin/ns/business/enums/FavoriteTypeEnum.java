/*
 * Holds two favorite kinds, each pairing a description, a lowercase type name and an Integer code,
 * 1 or 2, with no lookup method of its own.
 */
package com.garralin.ns.business.enums;

public enum FavoriteTypeEnum {

    ItemService("事项服务", "itemService", 1),
    Notification("通知公告", "notification", 2);

    /**
     * 描述
     */
    public final String description;
    public final String type;
    public final Integer value;

    FavoriteTypeEnum(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }
}
