/*
 * Contract for a container of tile datasets: connect and close it, list datasets optionally
 * filtered by type, and find, create or delete one.
 */
package com.garralin.adf.gis.tile;

import java.util.List;

/**
 * 瓦片数据源
 */
public interface ITileDataSource {

    String getConnectionString();

    boolean connect();

    void close();

    List<ITileDataset> getDatasets();

    List<ITileDataset> getDatasets(TileType... tileType);

    ITileDataset getDataset(String name);

    ITileDataset createDataset(TileMeta tileMeta);

    void deleteDataset(String datasetName);
}
