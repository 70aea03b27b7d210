/*
 * Static guards that throw a RuntimeException with the caller's message, one when a value is
 * empty, the other when it is not.
 */
package com.garralin.ns.analy.utils;

import cn.hutool.core.util.ObjectUtil;

import org.springframework.stereotype.Component;

@Component
public class BizCommonUtil {

    public static void objectVerify(Object obj,String msg){
        if (ObjectUtil.isEmpty(obj)){
            throw new RuntimeException(msg);
        }
    }
    public static void objectNullVerify(Object obj,String msg){
        // Inverse check: passes only for null or empty values, per hutool's ObjectUtil.
        if (ObjectUtil.isNotEmpty(obj)){
            throw new RuntimeException(msg);
        }
    }
}
