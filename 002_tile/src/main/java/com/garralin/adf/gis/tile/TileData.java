/*
 * One tile: its address, an optional key, a format name and the raw bytes.
 */
package com.garralin.adf.gis.tile;

import lombok.Data;

/**
 * 瓦片数据
 */
@Data
public class TileData {
    private String key;
    private int level;
    private int row;
    private int col;
    private String format;
    private byte[] data;
}
