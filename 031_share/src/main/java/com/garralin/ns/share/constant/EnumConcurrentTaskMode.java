/*
 * Offline (0) or online (1) submission mode, each with description, type label and integer code;
 * getEnumByValue converts a stored integer back to a mode.
 */
package com.garralin.ns.share.constant;

/**
 * 汇交方式(线下/线上)
 */
public enum EnumConcurrentTaskMode {

    Offline("线下汇交", "线下汇交", 0),
    Online("线上汇交", "线上汇交", 1);

    public String description;
    public String type;
    public int value;

    EnumConcurrentTaskMode(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Scans values() for an equal code; anything outside 0 and 1 resolves to Offline, the same
     * constant as code 0, so the result cannot tell an unknown code from 0.
     */
    public static EnumConcurrentTaskMode getEnumByValue(int type) {
        for (EnumConcurrentTaskMode typeIdEnum : EnumConcurrentTaskMode.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumConcurrentTaskMode.Offline;
    }
}
