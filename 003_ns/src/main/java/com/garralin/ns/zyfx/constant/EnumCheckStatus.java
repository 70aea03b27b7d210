/*
 * Maps review-status integer codes to enum constants through two linear lookups. The two lookups
 * differ only in what an unknown code yields.
 */
package com.garralin.ns.zyfx.constant;

/**
 * @description 0.待审核 1.审核中 2.通过 3.拒绝 4.退回
 **/
public enum EnumCheckStatus {
    NotCheck("待审核", "待审核",0),
    checking("审核中", "审核中",1),
    Pass("通过", "通过",2),
    Reject("拒绝", "拒绝",3),
    Return("退回", "退回",4);
    public String description;
    public String type;
    public int value;

    EnumCheckStatus(String description, String type ,int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * An unknown code falls back to NotCheck, so for example 9 reads as pending review instead of
     * failing.
     */
    public static EnumCheckStatus getEnumByValue(int type){
        for (EnumCheckStatus typeIdEnum : EnumCheckStatus.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return NotCheck;
    }

    /**
     * Returns null for an unknown code, so callers can tell an invalid value apart from a real 0.
     */
    public static EnumCheckStatus findEnumByValue(int type){
        for (EnumCheckStatus typeIdEnum : EnumCheckStatus.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return null;
    }

}
