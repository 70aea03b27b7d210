/*
 * Codes 1 and 2; the SQL in SysPowerTtMapper hard-codes 2 for limited grants.
 */
package com.garralin.ns.sys.enums;

/**
 * 授权期限类型
 */
public enum SysPowerMandateType {
    unlimited(1),
    limited(2);

    public final Integer value;

    SysPowerMandateType(Integer value) {
        this.value = value;
    }
}
