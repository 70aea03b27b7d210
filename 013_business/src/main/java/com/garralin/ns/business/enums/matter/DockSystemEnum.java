/*
 * Names the systems that can be docked with under codes "1" and "2", and looks a constant up from
 * its code.
 */
package com.garralin.ns.business.enums.matter;

public enum DockSystemEnum {

    Zw("政务平台", "1"),
    Cg("长规", "2");
    public final String description;
    public final String code;

    DockSystemEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Any code other than "1" or "2", including null, yields Zw.
     */
    public static DockSystemEnum getDockSystemEnum(String code) {
        for (DockSystemEnum typeIdEnum : DockSystemEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Zw;
    }

}
