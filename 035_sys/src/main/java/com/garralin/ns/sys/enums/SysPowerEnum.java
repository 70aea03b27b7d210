/*
 * Four codes; @EnumValue makes MyBatis-Plus map by value, so changing a string stops it matching
 * rows already stored.
 */
package com.garralin.ns.sys.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;

/**
 * 授权对象类型，库中存 value
 */
public enum SysPowerEnum {
    LSHS("lshs"),
    GLFX("glfx"),
    YZFX("yzfx"),
    ZNTS("znts");

    @EnumValue
    public final String value;

    SysPowerEnum(String value) {
        this.value = value;
    }
}
