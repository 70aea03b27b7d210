/*
 * Fixed set of time ranges, each pairing a display description with a code string that equals the
 * constant's own name.
 */
package com.garralin.ns.business.enums.evaluation;

/**
 * 时间类型
 */
public enum TimeTypeEnum
{
    all("所有","all"), week("本周","week"), month("本月","month"), quarter("本季","quarter") ,year("本年","year"),;
    public final String description;
    public final String code;

    TimeTypeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }
}
