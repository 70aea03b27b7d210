/*
 * Lists five extraction states, each with a label, an English type name and a code from 0 to 4,
 * and resolves a stored code to its state by scanning values() in declaration order.
 */
package com.garralin.ns.share4.constant.datacenter;

public enum EnumDataExportStatus {
    NotExport("未提取","NotExport",0),
    Exproting("提取中","Exproting",1),
    Failed("提取失败","Failed",2),
    Succeed("提取成功","Succeed",3),
    Paused("提取暂停","Paused",4);

    public String description;
    public String type;
    public int value;


    EnumDataExportStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumDataExportStatus getEnumByValue(int type) {
        for (EnumDataExportStatus typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Codes outside 0 to 4, such as -1, fall back to NotExport.
        return NotExport;
    }
}
