/*
 * Matter states under codes "0" to "4" and "6", each with a description, plus a lookup from code
 * that defaults to Add.
 */
package com.garralin.ns.business.enums.matter;

public enum StateEnum {

    Add("新增", "0"),
    Release("发布", "1"),
    Reject("驳回", "2"),
    Cancel("取消", "3"),
    Suspend("暂停", "4"),
    CancelPendingReview("取消待审核", "6");
    public final String description;
    public final String code;

    StateEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * No constant has code "5", so getStateEnum("5") returns Add, exactly as "0" does.
     */
    public static StateEnum getStateEnum(String code) {
        for (StateEnum typeIdEnum : StateEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Add;
    }

}
