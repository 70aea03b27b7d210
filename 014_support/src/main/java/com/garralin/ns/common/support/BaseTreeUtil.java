package com.garralin.ns.common.support;

/**
 * 列表与树的转换（同 sys.utils.BaseTreeUtil）
 */
public class BaseTreeUtil extends com.garralin.ns.sys.utils.BaseTreeUtil {
}
