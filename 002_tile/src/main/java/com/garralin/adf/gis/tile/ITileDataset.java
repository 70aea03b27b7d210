/*
 * Contract for one tile set: its name, type, metadata and owning source, level and size
 * statistics, and reading, testing, writing and deleting tiles addressed by level, row and column,
 * or by a dataset-defined key.
 */
package com.garralin.adf.gis.tile;

import java.util.List;

/**
 * 瓦片数据集
 */
public interface ITileDataset {

    String getName();

    String getAliasName();

    TileType getType();

    ITileDataSource getDataSource();

    TileMeta getTileMeta();

    void startWrite();

    void commitWrite(boolean save);

    boolean updateTileMeta(TileMeta newTileMeta);

    List<Integer> getAllLevels();

    Long getDataCount();

    Long getDataSize();

    boolean existTile(int level, int row, int col);

    TileData getTile(int level, int row, int col);

    /**
     * @param key 切片key，由dataset自行定义key的组成方式
     */
    TileData getTile(String key);

    boolean deleteTile(int level, int row, int col);

    boolean writeTile(TileData tileData, boolean overwrite);
}
