/*
 * Lists the model provider kinds with the text used for them in configuration; getEnumByDesc turns
 * that text back into a constant.
 */
package com.garralin.ns.ai.base.application;

/**
 * description: 模型提供方类型列表
 */
public enum AIProviderType {
    OpenAi("OpenAi"), METASO("metaso"), ATLAS("atlas"), ANYTHING("anything"), Other("other");

    private final String desc;

    AIProviderType(String desc) {
        this.desc=desc;
    }

    public String getDesc(){
        return this.desc;
    }

    /**
     * Matching ignores case, and null or unmatched text returns Other.
     */
    public static AIProviderType getEnumByDesc(String desc) {
        for (AIProviderType typeIdEnum : AIProviderType.values()) {
            if (typeIdEnum.desc.equalsIgnoreCase(desc)) {
                return typeIdEnum;
            }
        }
        return Other;
    }
}
