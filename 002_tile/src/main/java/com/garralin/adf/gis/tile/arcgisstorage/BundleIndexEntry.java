/*
 * Package-private holder of a compact bundle's header values: row and column range, tile count,
 * sizes.
 */
package com.garralin.adf.gis.tile.arcgisstorage;

import lombok.Data;

/**
 * 紧凑型bundle的文件头信息（缓存）
 */
@Data
class BundleIndexEntry {
    private int startRow;
    private int endRow;
    private int startCol;
    private int endCol;
    private int tileCount;
    private int maxTileSize;
    private int endOfData;
}
