/*
 * REST endpoint paths for data extraction tasks (create-and-start, state query, download), each
 * with a description and a string key; getEnumByValue resolves a key to its endpoint.
 */
package com.garralin.ns.share.constant;

/**
 * 数据提取接口枚举
 */
public enum EnumDataExtractionUrl {

    CreateAndStartTask("/rest/extract-custom", "创建数据提取任务并执行", "createAndStartTask"),
    GetTaskState("/rest/extract-custom/state", "获取数据提取任务的状态信息", "getTaskState"),
    DownloadTask("/rest/extract-custom/download", "数据提取成功后的下载接口", "downloadTask");

    public final String url;
    public final String desc;
    public final String type;

    EnumDataExtractionUrl(String url, String desc, String type) {
        this.url = url;
        this.desc = desc;
        this.type = type;
    }

    /**
     * Case-sensitive equals on the key; an unknown or null key, such as "gettaskstate", returns
     * CreateAndStartTask, since equals with a null argument yields false.
     */
    public static EnumDataExtractionUrl getEnumByValue(String type) {
        for (EnumDataExtractionUrl typeIdEnum : EnumDataExtractionUrl.values()) {
            if(typeIdEnum.type.equals(type)){
                return typeIdEnum;
            }
        }
        return EnumDataExtractionUrl.CreateAndStartTask;
    }
}
