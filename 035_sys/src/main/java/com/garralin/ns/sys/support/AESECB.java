package com.garralin.ns.sys.support;

/**
 * AES/ECB 加密，同 common.support.AESECB
 */
public class AESECB extends com.garralin.ns.common.support.AESECB {
}
