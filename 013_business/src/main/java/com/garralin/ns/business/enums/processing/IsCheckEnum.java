/*
 * Maps the integer review-state codes 0, 1 and 2 to to-do, done and review-finished constants.
 */
package com.garralin.ns.business.enums.processing;

public enum IsCheckEnum {

    ToDo("待办", 0),
    Done("已办",  1),
    Finish("审核完成",  2),
    ;

    public final String description;
    public final Integer code;

    IsCheckEnum(String description, Integer code) {
        this.description = description;
        this.code = code;
    }

    public static IsCheckEnum getIsCheckEnum(Integer code) {
        for (IsCheckEnum typeIdEnum : IsCheckEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        return ToDo;
    }
}
