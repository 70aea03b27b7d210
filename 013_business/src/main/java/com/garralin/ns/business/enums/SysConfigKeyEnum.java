/*
 * Lists configuration keys for backend, hall and file-preview addresses, each with a readable
 * description, and resolves a key string to its constant.
 */
package com.garralin.ns.business.enums;

/**
 * 配置常量值
 */
public enum SysConfigKeyEnum {

    AwsEndPoint("awsEndPoint", "炎黄盈动后端地址"),

    BaseComponentsUrl("baseComponentsUrl", "基础组件后端地址"),

    OnlineHallAddress("onlineHallAddress", "网上大厅地址"),

    GovtUrl("govtUrl", "网上大厅后端地址"),

    OnlinePreviewFile("onlinePreviewFile", "文件在线预览地址");


    public final String key;

    public final String desc;

    SysConfigKeyEnum(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    /**
     * Matches key with case-sensitive String.equals. An unknown or null key returns AwsEndPoint
     * rather than null, so a mistyped key resolves to the same constant as "awsEndPoint".
     */
    public static SysConfigKeyEnum getEnumByValue(String type) {

        for (SysConfigKeyEnum sysConfigKeyEnum : SysConfigKeyEnum.values()) {
            if (sysConfigKeyEnum.key.equals(type)) {
                return sysConfigKeyEnum;
            }
        }
        return SysConfigKeyEnum.AwsEndPoint;
    }
}
