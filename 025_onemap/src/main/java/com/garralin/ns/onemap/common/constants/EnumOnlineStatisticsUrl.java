/*
 * Relative paths of the overlay-statistics endpoints, each paired with a Chinese description.
 */
package com.garralin.ns.onemap.common.constants;

/**
 * 叠加统计（djfx-custom）接口地址，拼在分析引擎地址之后
 */
public enum EnumOnlineStatisticsUrl {
    CreateAndStartTask("/rest/djfx-custom", "创建叠加分析任务并执行"),
    GetTaskStat("/rest/djfx-custom/stat", "按叠加分析任务结果统计"),
    getResultFields("/rest/djfx-custom/resultFields", "叠加分析结果字段");

    /**
     * Public final fields, read directly rather than through getters.
     */
    public final String url;
    public final String desc;

    EnumOnlineStatisticsUrl(String url, String desc) {
        this.url = url;
        this.desc = desc;
    }
}
