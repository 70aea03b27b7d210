/*
 * Distinguishes how an authorization came about, either a proactive grant or a user request, each
 * with a description, a short code and a numeric index. Every lookup scans the constants in order
 * and returns NotSupport on a miss.
 */
package com.garralin.ns.share.enums;

/**
 * @Description:获取的类型来源，索引
 */
public enum AuthorizeType {

    /**不支持*/
    NotSupport("不支持", "WZ", -1),

    /**主动授权*/
    ZD("主动授权", "ZD", 0),

    SQ("用户申请", "SQ", 1);

    public String description;

    public String type;

    public int value;

    AuthorizeType( String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static AuthorizeType getByEnumStr(String enumStr){
        for (AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
            if (authorizeTypeEnum.toString().equals(enumStr)){
                return authorizeTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * A null code matches nothing, because equals is called on the constant's code rather than on
     * the argument, so it yields NotSupport.
     */
    public static AuthorizeType getByType(String type){
        for (AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
            if (authorizeTypeEnum.type.equals(type)){
                return authorizeTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * getByValue(1) gives SQ, and -1 also gives NotSupport.
     */
    public static AuthorizeType getByValue(int value){
        for (AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
            if (authorizeTypeEnum.value == value){
                return authorizeTypeEnum;
            }
        }
        return NotSupport;
    }
}
