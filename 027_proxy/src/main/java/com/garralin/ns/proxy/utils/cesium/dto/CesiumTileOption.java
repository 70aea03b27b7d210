/*
 * One tile to fetch, given by column, row and zoom level, with an optional pixel crop applied to
 * it.
 */
package com.garralin.ns.proxy.utils.cesium.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 瓦片请求项：行列号、级别与裁剪区域
 */
@Data
@NoArgsConstructor
public class CesiumTileOption {

    private Integer x;

    private Integer y;

    private Integer level;

    private CropOption cropOption;

    /**
     * Leaves cropOption null, so the tile carries no crop.
     */
    public CesiumTileOption(Integer x, Integer y, Integer level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    /**
     * 裁剪区域(像素)
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CropOption {

        private int left;

        private int top;

        private int width;

        private int height;
    }
}
