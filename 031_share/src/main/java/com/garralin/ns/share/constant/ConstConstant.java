/*
 * Shared constants: a key string, a comma separator, and the integers 1 and 0 paired as true and
 * false values.
 */
package com.garralin.ns.share.constant;

public class ConstConstant {

    public static final String PROXY_SERVICE_URL = "proxy_service_url";

    public static final String SPILT_CHAR = ",";

    public static final int TRUE_NUMBER_VALUE = 1;
    public static final int FALSE_NUMBER_VALUE = 0;

}
