/*
 * Resolves a stored submission-mode code to its constant by scanning the values in declaration
 * order.
 */
package com.garralin.ns.zyfx.constant.submitcenter;

/**
 * @DESCRIPTION 数据审核提交方式 0 线下汇交 1 线上汇交
 **/
public enum EnumConcurrentTaskMode {
    Offline("线下汇交", "线下汇交",0),
    Online("线上汇交", "线上汇交",1);
    public String description;
    public String type;
    public int value;

    EnumConcurrentTaskMode(String description, String type ,int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Only 1 yields Online; every other code, including negatives, resolves to Offline.
     */
    public static EnumConcurrentTaskMode getEnumByValue(int type){
        for (EnumConcurrentTaskMode typeIdEnum : EnumConcurrentTaskMode.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return Offline;
    }

}
