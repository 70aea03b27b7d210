/*
 * REST endpoint paths for online statistics tasks (create-and-start and state query), each with
 * description and string key; getEnumByValue resolves a key to its endpoint.
 */
package com.garralin.ns.share.constant;

/**
 * 在线统计接口枚举
 */
public enum EnumOnlineStatisticsUrl {

    CreateAndStartTask("/rest/djfx-custom", "创建在线统计任务并执行", "createAndStartTask"),
    GetTaskState("/rest/djfx-custom/state", "获取在线统计任务的统计信息", "getTaskState");

    public final String url;
    public final String desc;
    public final String type;

    EnumOnlineStatisticsUrl(String url, String desc, String type) {
        this.url = url;
        this.desc = desc;
        this.type = type;
    }

    /**
     * Exact equals on the key; an unknown key, including "downloadTask" which only the extraction
     * endpoints define, returns CreateAndStartTask.
     */
    public static EnumOnlineStatisticsUrl getEnumByValue(String type) {
        for (EnumOnlineStatisticsUrl typeIdEnum : EnumOnlineStatisticsUrl.values()) {
            if(typeIdEnum.type.equals(type)){
                return typeIdEnum;
            }
        }
        return EnumOnlineStatisticsUrl.CreateAndStartTask;
    }

}
