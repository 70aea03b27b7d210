/*
 * Pairs the downloaded and not-downloaded states with labels and integer codes, and resolves a
 * stored code back to its constant.
 */
package com.garralin.ns.share4.constant.datacenter;

public enum EnumDataDownloadStatus {
    Download("已下载","已下载",1), UnDownload("未下载","未下载",0);

    public String description;
    public String type;
    public int value;


    EnumDataDownloadStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumDataDownloadStatus getEnumByValue(int type) {
        for (EnumDataDownloadStatus typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Any code other than 0 or 1 resolves to UnDownload, so the lookup never returns null.
        return UnDownload;
    }
}
