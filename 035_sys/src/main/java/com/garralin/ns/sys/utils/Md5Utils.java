package com.garralin.ns.sys.utils;

/**
 * MD5 摘要，同 common.support.Md5Utils
 */
public class Md5Utils extends com.garralin.ns.common.support.Md5Utils {
}
