/*
 * Service categories, each with description, an English type key and two integer codes: value runs
 * 4 to 8 while values runs 0, 1, 2, 7, 8, so they agree only for DataCenter and DataPush.
 */
package com.garralin.ns.share.constant;

public enum EnumServiceType {

    Data("数据服务", "DataService", 4,0),
    Analysis("分析服务", "AnalysisService", 5,1),
    Component("组件服务", "ComponentService", 6,2),
    DataCenter("数据中心", "DataCenter", 7,7),
    DataPush("数据推送", "DataPush", 8,8);

    public String description;
    public String type;
    public int value;
    public int values;

    EnumServiceType(String description, String type, int value, int values) {
        this.description = description;
        this.type = type;
        this.value = value;
        this.values = values;
    }

    /**
     * Looks up by value only; no method here resolves the values code. An unmatched code,
     * including 0, returns Component.
     */
    public static EnumServiceType getEnumByValue(int type) {
        for (EnumServiceType typeIdEnum : EnumServiceType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumServiceType.Component;
    }
}
