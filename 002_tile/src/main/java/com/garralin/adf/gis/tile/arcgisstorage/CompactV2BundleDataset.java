/*
 * Reads tiles from version 2 compact bundles, where the tile index sits inside the .bundle file
 * itself instead of a separate .bundlx. It reuses the parent's path building, bundle naming,
 * format detection and metadata getters. It overrides getTile with its own slot order and 8-byte
 * index entries. updateTileMeta is repeated here only to tag the stored format as CompactV2.
 */
package com.garralin.adf.gis.tile.arcgisstorage;

import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileDataSource;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileMeta;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileStorageFormat;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compact V2 紧凑型切片包数据集
 *
 **/
public class CompactV2BundleDataset extends CompactBundleDataset {
    private static final Logger logger = LoggerFactory.getLogger(CompactV2BundleDataset.class);

    public CompactV2BundleDataset(ArcGISTileDataSource tileDataSource, ArcGISTileMeta tileMeta) {
        super(tileDataSource, tileMeta);
    }

    /**
     * 更新切片集元数据
     *
     * @param newTileMeta 修改后的切片集元数据
     * @return 是否更新成功
     */
    @Override
    public boolean updateTileMeta(TileMeta newTileMeta) {
        // Same flow as the parent, except that the format is forced to CompactV2 before saving.
        ArcGISTileMeta tileMeta = new ArcGISTileMeta();
        tileMeta.copyFrom(newTileMeta);
        tileMeta.setUpdateTime(new Date());
        tileMeta.setStorageFormat(ArcGISTileStorageFormat.CompactV2);

        if (this.dataSource.updateTileMeta(tileMeta)) {
            this.tileMeta = tileMeta;
            return true;
        }
        return false;
    }

    /**
     * 获取切片数据
     *
     * @param level 层号
     * @param row   行号
     * @param col   列号
     * @return 该切片数据，如果不存在或者出错则返回null
     */
    @Override
    public TileData getTile(int level, int row, int col) {
        int fr = (row / 128) * 128;
        int fc = (col / 128) * 128;
        int rowOffset = row - fr;
        int colOffset = col - fc;

        // Slots here run across each row first, unlike the parent; for example, row 300, col 5
        // gives offsets 44 and 5 and index 128 * 44 + 5 = 5637.
        int index = 128 * rowOffset + colOffset;

        long offset = -1;
        File bundlxFile = getFilePath(level, row, col, "bundle").toFile();

        //读取瓦片
        byte[] titleDataOut = null;
        try (RandomAccessFile bundleFile = new RandomAccessFile(bundlxFile, "r")) {
            //读取偏移和大小
            int pos = 64 + 8 * index;
            int size = 0;

            byte[] offset_t = new byte[4];
            // Each slot has an 8-byte entry after a 64-byte header, so index 5637 is read from
            // byte 64 + 8 * 5637 = 45160.
            bundleFile.seek(pos);
            bundleFile.read(offset_t, 0, offset_t.length);
            offset = (offset_t[0] & 0xFF) +
                    ((long) (offset_t[1] & 0xFF) << 8) +
                    ((long) (offset_t[2] & 0xFF) << 16) +
                    ((long) (offset_t[3] & 0xFF) << 24);

            byte[] size_t = new byte[4];
            // This read continues right after the first one, taking bytes 4 to 7 of the entry.
            bundleFile.read(size_t, 0, size_t.length);
            size = (size_t[0] & 0xFF) +
                    ((size_t[1] & 0xFF) << 8) +
                    ((size_t[2] & 0xFF) << 16) +
                    ((size_t[3] & 0xFF) << 24);

            //索引低40位为偏移，高24位为大小
            offset += (long) (size_t[0] & 0xFF) << 32;
            // size_t[0] is entry byte 4, the fifth offset byte, so it is added to the offset at
            // bit 32, and the unsigned shift drops it from the size. For example, entry bytes 4 to
            // 7 of 01 10 00 00 add 1 << 32 to the offset and leave size 16.
            size = size >>> 8;

            // A zero size marks an empty slot, so the method returns null.
            if (size > 0) {
                titleDataOut = new byte[size];

                bundleFile.seek(offset);
                bundleFile.read(titleDataOut, 0, size);
                bundleFile.close();
            }
        } catch (Exception ex) {
            // A missing file or a read error is logged and reported as an absent tile.
            logger.error(String.format("读取瓦片失败【%d,%d,%d】",
                    level, row, col), ex);
            return null;
        }

        if (titleDataOut == null) {
            return null;
        } else {
            TileData tileData = new TileData();
            tileData.setKey(row + "_" + col + "_" + level);
            tileData.setLevel(level);
            tileData.setRow(row);
            tileData.setCol(col);
            tileData.setFormat(detectFormat(titleDataOut));
            tileData.setData(titleDataOut);
            return tileData;
        }
    }


    /**
     * 删除该切片
     *
     * @param level  层号
     * @param row    行号
     * @param col    列号
     * @return 是否删除成功
     */
    @Override
    public boolean deleteTile(int level, int row, int col) {
        //TODO:未实现
        return true;
    }

    /**
     * 写入切片
     *
     * @param tileData  待写入的切片数据
     * @param overwrite 是否覆盖原有切片
     * @return 是否写入成功
     */
    @Override
    public boolean writeTile(TileData tileData, boolean overwrite) {
        //TODO:未实现
        return false;
    }

}
