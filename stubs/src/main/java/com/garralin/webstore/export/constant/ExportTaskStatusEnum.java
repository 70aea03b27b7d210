// Stand-in for the maker's class ExportTaskStatusEnum.
package com.garralin.webstore.export.constant;


public enum ExportTaskStatusEnum {
    INITIALIZED(0, "已创建"),
    PROCESSING(1, "执行中"),
    FINISHED(2, "已完成"),
    FAILED(3, "失败"),
    PAUSED(4, "已暂停");

    public final int value;
    private final String desc;

    ExportTaskStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportTaskStatusEnum getByValue(Integer value) {
        for (ExportTaskStatusEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
