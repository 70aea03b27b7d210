package com.garralin.ns.onemap.multidata.enums;

/**
 * 裁图位置
 */
public enum ImageLocationEnum {
    /**
     * 左上
     */
    topLeft,
    /**
     * 右上
     */
    topReight,
    /**
     * 左下
     */
    bottomLeft,
    /**
     * 右下
     */
    bottomRight,
    /**
     * 中心位置
     */
    center;
}
