/*
 * Shared integer constants, where zero also marks the normal authorization status.
 */
package com.garralin.ns.monitor.constants;

public abstract class ProxyConstants {

    public static final Integer UNITY_NUMBER_ZERO = 0;

    /**
     * 授权状态0-正常
     */
    public static final Integer AUTHORIZE_STATUS_NORMAL = 0;

}
