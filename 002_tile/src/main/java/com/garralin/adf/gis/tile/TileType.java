/*
 * Tile kinds with explicit stored codes 0 to 3; getByValue resolves a code through IEnum and
 * returns Unknown when no constant has it.
 */
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 瓦片类型
 */
public enum TileType implements IEnum {
    Unknown(0),
    RasterTile(1),
    TerrainTile(2),
    Model3DTile(3);

    private final int value;

    TileType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static TileType getByValue(Integer value) {
        return IEnum.getByValue(TileType.class, value).orElse(Unknown);
    }
}
