/*
 * Lists approval states under codes "0" to "6", pairing each with a display description and
 * offering a code-to-constant lookup that defaults to ToBePublished.
 */
package com.garralin.ns.business.enums.matter;

public enum ApproveStateEnum {

    ToBePublished("待发布", "0"),
    Release("发布", "1"),
    Suspend("暂停", "2"),
    Cancel("取消", "3"),
    TemporaryStorage("暂存", "4"),
    Pending("待送审", "5"),
    Reject("驳回", "6");
    public final String description;
    public final String code;

    ApproveStateEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * The search uses the constant's non-null code as the receiver of equals, so a null argument
     * causes no exception and returns ToBePublished like any unknown code.
     */
    public static ApproveStateEnum getApproveStateEnum(String code) {
        for (ApproveStateEnum typeIdEnum : ApproveStateEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return ToBePublished;
    }

}
