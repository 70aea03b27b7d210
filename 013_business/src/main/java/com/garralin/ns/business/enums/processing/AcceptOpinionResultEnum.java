/*
 * Maps accept-opinion result codes, held as strings, to named constants with Chinese labels; the
 * codes are not contiguous (0 to 3, 6, 8, 10, 11).
 */
package com.garralin.ns.business.enums.processing;

public enum AcceptOpinionResultEnum {

    Running("正在受理","0"),
    Accept("受理","1"),
    NotAccept("不予受理","2"),
    CorrectionFilling("补正补齐","3"),
    End("办结","6"),
    TuiChangEnd("退窗办结","8"),
    PreTrialSuccess("预审通过","10"),
    PreTrialFailed("预审不通过","11")
    ;

    public final String description;
    public final String code;

    AcceptOpinionResultEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static AcceptOpinionResultEnum getAcceptOpinionResultEnum(String code) {
        for (AcceptOpinionResultEnum typeIdEnum : AcceptOpinionResultEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Any unmatched code, including null or "4", falls back to NotAccept, code "2", instead of
        // failing.
        return NotAccept;
    }
}
