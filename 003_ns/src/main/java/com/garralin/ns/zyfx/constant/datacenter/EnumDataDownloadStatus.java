/*
 * Lists download availability states with integer codes. Declaration order does not follow the
 * codes, so ordinal() and value differ: Download has ordinal 0 but value 1.
 */
package com.garralin.ns.zyfx.constant.datacenter;

public enum EnumDataDownloadStatus {

    Download("可下载", "可下载", 1),
    UnDownload("不可下载", "不可下载", 0),
    ErrorDownload("异常", "异常", 2);

    public String description;
    public String type;
    public int value;

    EnumDataDownloadStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * An unmatched code, for example 5, resolves to UnDownload.
     */
    public static EnumDataDownloadStatus getEnumByValue(int type) {
        for (EnumDataDownloadStatus typeIdEnum : EnumDataDownloadStatus.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        return UnDownload;
    }
}
