/*
 * Maps the handling-channel codes "1" window, "2" online and "3" express-delivery application to
 * constants with Chinese labels.
 */
package com.garralin.ns.business.enums.processing;

public enum TransactionFromEnum {

    Window("窗口办理","1"),
    Online("网上办理","2"),
    Email("快递申请","3"),

    ;

    public final String description;
    public final String code;

    TransactionFromEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static TransactionFromEnum getTransactionFromEnum(String code) {
        for (TransactionFromEnum typeIdEnum : TransactionFromEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Any other code, including null, resolves to Window.
        return Window;
    }
}
