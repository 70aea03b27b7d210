/*
 * Presents an ESRI tile cache directory as a single tile dataset whose storage layout comes from
 * its metadata file. Reading goes through getDataset: it loads the root metadata with
 * TilingSchemaHelper, scans the L-prefixed level folders under _alllayers to fill in the level
 * range, then builds the Exploded, Compact or CompactV2 dataset object. createDataset goes the
 * other way: it makes sure _alllayers exists, turns the given metadata into an ArcGIS raster-tile
 * description, writes it, and builds the matching dataset. The dataset name and type filters are
 * ignored, and deleteDataset removes the whole directory.
 */
package com.garralin.adf.gis.tile.arcgis;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.arcgisstorage.CompactBundleDataset;
import com.garralin.adf.gis.tile.arcgisstorage.CompactV2BundleDataset;
import com.garralin.adf.gis.tile.arcgisstorage.ExplodedTileDataset;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// ESRI瓦片目录：元数据文件位于根目录，瓦片数据位于_alllayers下，每个层级对应一个L(level)子目录
// 存储方式由元数据中的存储格式决定：Exploded / Compact / CompactV2
public class ArcGISTileDataSource implements ITileDataSource {

    protected final File tilePath;

    public ArcGISTileDataSource(String connectionString) {
        tilePath = new File(connectionString);
    }

    @Override
    public String getConnectionString() {
        return tilePath.toString();
    }

    @Override
    public boolean connect() {
        // Only checks that the path exists; nothing is opened here, so close has nothing to
        // release.
        return tilePath.exists();
    }

    @Override
    public void close() {
    }

    @Override
    public List<ITileDataset> getDatasets() {
        ITileDataset dataset = getDataset(null);
        List<ITileDataset> list = new ArrayList<>();
        list.add(dataset);
        return list;
    }

    @Override
    public List<ITileDataset> getDatasets(TileType... eType) {
        // The type filter is ignored because the directory holds exactly one dataset.
        return getDatasets();
    }

    @Override
    public ITileDataset getDataset(String name) {
        // The name argument is not used; each call rereads the metadata file and rescans the level
        // folders.
        ArcGISTileMeta meta = loadMetaWithLevels();
        if (meta == null)
            return null;

        ITileDataset dataset = null;
        switch (meta.getStorageFormat()) {
            case Exploded:
                dataset = new ExplodedTileDataset(this, meta);
                break;
            case Compact:
                dataset = new CompactBundleDataset(this, meta);
                break;
            case CompactV2:
                dataset = new CompactV2BundleDataset(this, meta);
                break;
            // A storage format with no matching case gives null.
            default:
                break;
        }
        return dataset;
    }

    @Override
    public ITileDataset createDataset(TileMeta tileMeta) {
        File file = new File(tilePath, "_alllayers");
        if (!file.isDirectory() || !file.exists()) {
            mkdirs(file);
        }

        ArcGISTileMeta metaData = new ArcGISTileMeta();
        metaData.copyFrom(tileMeta);
        // The tile type is forced to RasterTile whatever the source metadata says.
        metaData.setTileType(TileType.RasterTile);

        // 写入元数据文件
        TilingSchemaHelper.writeMetaInfo(tilePath, metaData);

        // 按存储格式初始化tileDataset对象
        ITileDataset dataset = null;
        switch (metaData.getStorageFormat()) {
            case Exploded:
                dataset = new ExplodedTileDataset(this, metaData);
                break;
            case Compact:
                dataset = new CompactBundleDataset(this, metaData);
                break;
            case CompactV2:
                dataset = new CompactV2BundleDataset(this, metaData);
                break;
            default:
                break;
        }
        return dataset;
    }

    @Override
    public void deleteDataset(String datasetName) {
        // 瓦片目录只会存在一个dataset
        if (tilePath.exists()) {
            deleteRecursively(tilePath);
            if (tilePath.exists())
                throw new RuntimeException(tilePath + " 目录删除失败");
        }
    }

    private void deleteRecursively(File file) {
        // Symbolic links are not followed, so only the link itself is removed and its target
        // stays. listFiles gives null for plain files, which ends the recursion there.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }
        // The result of delete is not checked here; deleteDataset detects a failure by testing
        // whether the root still exists after the walk.
        file.delete();
    }

    public boolean updateTileMeta(TileMeta metaData) {
        // Only ArcGISTileMeta is accepted because the writer needs the ArcGIS-specific fields.
        if (!(metaData instanceof ArcGISTileMeta)) {
            throw new RuntimeException("元数据类型不正确");
        }

        TilingSchemaHelper.writeMetaInfo(tilePath, (ArcGISTileMeta)metaData );
        return true;
    }

    private ArcGISTileMeta loadMetaWithLevels() {
        ArcGISTileMeta meta = TilingSchemaHelper.ReadESRIMetaInfo(tilePath) ;
        if (meta == null)
            return null;

        File file = new File(tilePath, "_alllayers");
        List<Integer> levelList = new ArrayList<>();
        File[] levelFiles = file.listFiles();
        if (levelFiles != null) {
            for (File levelFile : levelFiles) {
                // Folder names are parsed as decimal after the L. For example, "L05" gives 5,
                // while "L1a" fails to parse and "Other" is skipped.
                if (!levelFile.getName().startsWith("L"))
                    continue;

                Integer level = null;
                try {
                    level = Integer.parseInt(levelFile.getName().substring(1));
                } catch (Exception exp) {
                }

                if (level != null)
                    levelList.add(level);
            }
        }

        // Sorting makes the first and last entries the minimum and maximum. For example, L03, L01
        // and L07 give start 1, end 7 and levels [1,3,7], with gaps kept. If no level folders are
        // found, the level values read from the metadata are left as they were.
        levelList.sort(Integer::compareTo);
        if (levelList.size() > 0) {
            meta.setStartLevel(levelList.get(0));
            meta.setEndLevel(levelList.get(levelList.size() - 1));
            meta.setLevels(levelList);
        }
        return meta;
    }

    public void mkdirs(File fileDir) {
        if (fileDir.isDirectory() && fileDir.exists())
            return;

        boolean rlt = fileDir.mkdirs();
        // mkdirs also returns false when the directory appeared in the meantime, so the exists
        // check avoids reporting that case as a failure.
        if (!rlt && !fileDir.exists()) {
            throw new RuntimeException(fileDir + " 目录创建失败");
        }
    }

}
