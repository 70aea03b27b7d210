/*
 * Ranks approval sources by administrative level through codes "1" to "7", each constant carrying
 * a display description, with a lookup from code string back to constant.
 */
package com.garralin.ns.business.enums.matter;

public enum ApproveSourceEnum {

    Country("国家级/局（署、会）", "1"),
    Province("省级/直属", "2"),
    City("市级/隶属", "3"),
    Area("县级", "4"),
    Town("镇（乡、街道）级", "5"),
    Village("村（社区）级", "6"),
    Other("分级管理", "7");
    public final String description;
    public final String code;

    ApproveSourceEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Unmatched input falls to Area rather than to the first constant: "8", "04" or null all
     * return Area, the same as "4".
     */
    public static ApproveSourceEnum getApproveSourceEnum(String code) {
        for (ApproveSourceEnum typeIdEnum : ApproveSourceEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Area;
    }

}
