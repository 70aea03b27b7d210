package com.garralin.ns.common.support;

/**
 * 字符串工具（commons-lang3 StringUtils）
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
