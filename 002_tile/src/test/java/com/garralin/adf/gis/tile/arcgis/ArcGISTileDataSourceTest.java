/*
 * Exercises ArcGISTileDataSource against caches it creates under a JUnit temporary directory. The
 * parameterised test writes, reads, probes and deletes a tile in the Exploded and Compact formats
 * and checks that a fresh source instance reads the same metadata back; the CompactV2 test writes
 * a bundle file by hand and checks that the reader finds the tile at the offset and size its index
 * slot records.
 */
package com.garralin.adf.gis.tile.arcgis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.meta.LODInfo;
import com.garralin.adf.gis.tile.meta.SpatialReference;
import com.garralin.adf.gis.tile.meta.TileSchema;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * A cache the test makes: conf.xml/conf.cdi round-trip, a tile written is read back byte for byte
 * (also after a second instance writes into the same bundle), existTile, delete.
 */
class ArcGISTileDataSourceTest {

    @TempDir
    Path dir;

    @ParameterizedTest
    @EnumSource(value = ArcGISTileStorageFormat.class, names = {"Exploded", "Compact"})
    void writeReadDeleteAndConfRoundTrip(ArcGISTileStorageFormat format) {
        // Each format gets its own subdirectory named after it.
        String path = dir.resolve(format.name()).toString();
        ITileDataset created = new ArcGISTileDataSource(path).createDataset(meta(format));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, (byte) 200};
        assertTrue(created.writeTile(tile(3, 300, 5, png), true));
        // A second write to an occupied address with overwrite false must return false and keep
        // the first bytes, which the next assertion confirms.
        assertFalse(created.writeTile(tile(3, 300, 5, new byte[]{9}), false));
        assertArrayEquals(png, created.getTile(3, 300, 5).getData());
        assertTrue(created.existTile(3, 300, 5));
        assertFalse(created.existTile(3, 302, 5));

        // A new source on the same path must rebuild everything from the files written so far;
        // getDataset(null) is expected to return the cache's single dataset.
        ITileDataset reopened = new ArcGISTileDataSource(path).getDataset(null);
        ArcGISTileMeta read = (ArcGISTileMeta) reopened.getTileMeta();
        assertEquals(format, read.getStorageFormat());
        // Lombok equals compares TileSchema, SpatialReference and each LODInfo field by field, so
        // every value, down to the 8.983152841195215E-9 tolerance, must survive the write and read
        // exactly.
        assertEquals(meta(format).getTileSchema(), read.getTileSchema());
        assertEquals(120.5, read.getXmax());

        reopened.writeTile(tile(3, 301, 5, new byte[]{7, 7}), true);
        // Rows 300 and 301 share a bundle in Compact format, so this read proves the second
        // instance's write kept the first tile; the key "300_5_3" is row, column, level.
        assertArrayEquals(png, reopened.getTile("300_5_3").getData());
        assertTrue(reopened.deleteTile(3, 300, 5));
        assertNull(reopened.getTile(3, 300, 5));
        assertArrayEquals(new byte[]{7, 7}, reopened.getTile(3, 301, 5).getData());
    }

    @Test
    void compactV2TileIsReadAtItsSlotOffsetAndSize() throws Exception {
        String path = dir.resolve("CompactV2").toString();
        new ArcGISTileDataSource(path).createDataset(meta(ArcGISTileStorageFormat.CompactV2));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5};
        // 64-byte header, 128 x 128 eight-byte slots (offset in the low 40 bits, size in the high 24), length word, tile
        int data = 64 + 8 * 16384 + 4;
        ByteBuffer bundle = ByteBuffer.allocate(data + png.length).order(ByteOrder.LITTLE_ENDIAN);
        // Row 300 lies 44 rows into a bundle starting at row 256, so its slot is 128 * 44 + 5 =
        // 5637, stored at byte 64 + 8 * 5637 = 45160; the entry packs offset 131140 with size 6
        // shifted left 40 bits.
        bundle.putLong(64 + 8 * (128 * 44 + 5), data | ((long) png.length << 40)).putInt(data - 4, png.length).position(data);
        // The slot arithmetic above assumes this bundle covers rows from 256 (0x100) and columns
        // from 0 at level 3.
        Files.write(Files.createDirectories(dir.resolve("CompactV2/_alllayers/L03")).resolve("R0100C0000.bundle"), bundle.put(png).array());
        // A fresh instance finds the dataset through the conf written by createDataset and the
        // tile only through the hand-built bundle.
        assertArrayEquals(png, new ArcGISTileDataSource(path).getDataset(null).getTile(3, 300, 5).getData());
    }

    /**
     * Builds a png TileData without a key, so writes address it by level, row and column.
     */
    private static TileData tile(int level, int row, int col, byte[] data) {
        TileData tile = new TileData();
        tile.setLevel(level);
        tile.setRow(row);
        tile.setCol(col);
        tile.setFormat("png");
        tile.setData(data);
        return tile;
    }

    /**
     * Builds identical metadata on every call, so the round-trip test can compare a fresh copy
     * with what was read back.
     */
    private static ArcGISTileMeta meta(ArcGISTileStorageFormat format) {
        SpatialReference sr = new SpatialReference();
        // Only the WKT comes from the shared CGCS2000 constant; every other field is set
        // explicitly so all of them take part in the equality check.
        sr.setWkt(SpatialReference.CGCS2000.getWkt());
        sr.setWkid(4490);
        sr.setLatestWKID(4490);
        sr.setOriginX(-400.0);
        sr.setOriginY(-400.0);
        sr.setOriginZ(-100000.0);
        sr.setOriginM(-100000.0);
        sr.setScaleXY(1.0E9);
        sr.setScaleZ(10000.0);
        sr.setScaleM(10000.0);
        sr.setToleranceXY(8.983152841195215E-9);
        sr.setToleranceZ(0.001);
        sr.setToleranceM(0.001);
        sr.setHighPrecision(true);
        sr.setLeftLongitude(-180.0);
        List<LODInfo> lods = new ArrayList<>();
        // Four levels that halve resolution and scale at each step: level 0 has 1.40625 and 5.9e8,
        // level 3 has 0.17578125 and 7.375e7.
        for (int i = 0; i < 4; i++) {
            LODInfo lod = new LODInfo();
            lod.setLevelID(i);
            lod.setResolution(1.40625 / (1 << i));
            lod.setScale(5.9e8 / (1 << i));
            lods.add(lod);
        }
        TileSchema schema = new TileSchema();
        schema.setOriginX(-180.0);
        schema.setOriginY(90.0);
        schema.setWidth(256);
        schema.setHeight(256);
        schema.setDpi(96);
        schema.setSpatialReference(sr);
        schema.setLodInfos(lods);
        ArcGISTileMeta meta = new ArcGISTileMeta();
        meta.setName("cache");
        meta.setAliasName("cache");
        meta.setDataFormat("PNG");
        meta.setStorageFormat(format);
        meta.setTileSchema(schema);
        meta.setXmin(110.0);
        meta.setYmin(30.0);
        meta.setXmax(120.5);
        meta.setYmax(40.0);
        return meta;
    }
}
