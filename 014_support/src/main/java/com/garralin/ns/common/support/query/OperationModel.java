package com.garralin.ns.common.support.query;

/**
 * @Description 运算逻辑模式
 */
public enum OperationModel {
    /**
     * Paired names such as BTW/BETWEEN and LK/LIKE are aliases for the same condition.
     */
    LT,//小于
    GT,//大于
    EQ,//等于
    NE,//不等于
    LE,//小于等于
    GE,//大于等于
    IN,
    NOTIN,
    LK,//LIKE %xxx%
    LIKE,//LIKE %xxx%
    LFK,//LIKE %xxx
    RHK,//LIKE xxx%
    NLK,//NOT LIKE %xxx%
    NOTLIKE,//NOT LIKE %xxx%
    LIKELEFT,
    LIKERIGHT,
    BTW,//在范围内
    BETWEEN,//在范围内
    NOTBTW,//不在范围内
    NOTBETWEEN,//不在范围内
    ISNULL,//是NULL
    ISNOTNULL;//不是NULL
    private OperationModel() {
    }
}
