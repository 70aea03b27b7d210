/*
 * Delegates to Hutool's LambdaUtil, which turns a getter method reference into its property name.
 */
package com.garralin.ns.common.support;

import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.LambdaUtil;

/**
 * 由 getter 方法引用得到属性名（如 DataClassify::getId → "id"）
 */
public class ColumnUtil {

    public static <T> String getName(Func1<T, ?> getter) {
        return LambdaUtil.getFieldName(getter);
    }
}
