/*
 * Defines two task origins with codes 0 and 1, resolved by a linear lookup.
 */
package com.garralin.ns.zyfx.constant.submitcenter;

public enum EnumConcurrentTaskType {
    Initiative("主动申请", "主动申请",0),
    Passive("被动提交", "被动提交",1);
    public String description;
    public String type;
    public int value;

    EnumConcurrentTaskType(String description, String type ,int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Only 0 yields Initiative. Every other code, including out-of-range ones, resolves to
     * Passive, the same fallback EnumDataApplyType uses.
     */
    public static EnumConcurrentTaskType getEnumByValue(int type){
        for (EnumConcurrentTaskType typeIdEnum : EnumConcurrentTaskType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return Passive;
    }

}
