/*
 * Describes the extraction lifecycle with codes 0 to 4. Unlike its sibling enums, type holds the
 * English constant name while description holds the display label.
 */
package com.garralin.ns.zyfx.constant.datacenter;

public enum EnumDataExportStatus {

    NotExport("未提取", "NotExport", 0),
    Exproting("提取中", "Exproting", 1),
    Failed("提取失败", "Failed", 2),
    Succeed("提取成功", "Succeed", 3),
    Paused("提取暂停", "Paused", 4);

    public String description;
    public String type;
    public int value;

    EnumDataExportStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * A code outside 0 to 4 resolves to NotExport, so a bad stored value reads as never extracted.
     */
    public static EnumDataExportStatus getEnumByValue(int type) {
        for (EnumDataExportStatus typeIdEnum : EnumDataExportStatus.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        return NotExport;
    }
}
