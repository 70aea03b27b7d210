/*
 * Tool kinds, each with a lowercase text code used to look them up.
 */
package com.garralin.ns.ai.base.tool;

import cn.hutool.core.util.StrUtil;

public enum AIToolType {

    HTTP("http"),
    COMPOSITION("composition"),
    SYSTEM("system"),
    GATEWAY("gateway"),
    ;
    private final String desc;

    private AIToolType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Matches codes ignoring case; blank or unknown text, e.g. "rpc", yields SYSTEM rather than
     * null.
     */
    public static AIToolType getEnumByDesc(String desc) {
        if (StrUtil.isBlank(desc)) {
            return AIToolType.SYSTEM;
        }
        for (AIToolType typeIdEnum : AIToolType.values()) {
            if (typeIdEnum.desc.equalsIgnoreCase(desc)) {
                return typeIdEnum;
            }
        }
        return AIToolType.SYSTEM;
    }
}
