/*
 * Authorization resource kinds, each with a label and a numeric code.
 */
package com.garralin.ns.share.constant.auth;

/**
 * 授权资源类型，编号同授权服务的资源类型（1 数据，2 分析，3 组件）
 */
public enum EnumAuthorizerResourceType {

    Data("数据服务", 1),
    Analysis("分析服务", 2),
    Component("组件服务", 3);

    public String description;
    /**
     * The value differs from the ordinal: Analysis has ordinal 1 but value 2, so store value, not
     * ordinal().
     */
    public int value;

    EnumAuthorizerResourceType(String description, int value) {
        this.description = description;
        this.value = value;
    }
}
