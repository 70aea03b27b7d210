package com.garralin.ns.sys.constants;

import lombok.Data;

/**
 * 常量池对象
 */
@Data
public class LicenseCodeConstants {

    // 一张图 面向对象
    public static final int LICENSE_ONEMAP = 65033;

    // 信息门户 面向对象
    public static final int LICENSE_XXPT = 65034;


    // 分析引擎
    public static final int LICENSE_ANALY_ENIGINE = 65035;

    // 三维场景
    public static final int LICENSE_3D_SCENSE = 65035;


}
