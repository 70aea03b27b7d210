/*
 * Holds the single task group for online statistics; type is the string stored as the group and
 * description its display name.
 */
package com.garralin.ns.onemap.common.constants;

/**
 * 任务分组（任务的 group 字段）
 */
public enum EnumXxlTaskType {
    OnlineStatistics("在线统计", "onlineStatistics");

    public final String description;
    public final String type;

    EnumXxlTaskType(String description, String type) {
        this.description = description;
        this.type = type;
    }
}
