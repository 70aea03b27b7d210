/*
 * Stores each tile as its own image file under _alllayers, with one directory per level and per
 * row, and the column plus a jpg or png extension as the file name. Every tile lookup goes through
 * getFilePath and tries jpg before png, so when both files exist the jpg is the one reported, read
 * and deleted. writeTile removes any existing file before writing. Metadata updates are saved
 * through the data source. I/O errors in getTile and writeTile escape as unchecked exceptions
 * through @SneakyThrows.
 */
package com.garralin.adf.gis.tile.arcgisstorage;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileDataSource;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileMeta;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileStorageFormat;
import lombok.SneakyThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

/**
 * 散列式存储格式
 *
 **/
public class ExplodedTileDataset implements ITileDataset {

    private ArcGISTileDataSource dataSource;

    private ArcGISTileMeta tileMeta;

    public ExplodedTileDataset(ArcGISTileDataSource tileDataSource, ArcGISTileMeta tileMeta) {
        this.dataSource = tileDataSource;
        this.tileMeta = tileMeta;
    }

    /**
     * 返回切片集名称
     *
     * @return 返回切片集名称
     */
    @Override
    public String getName() {
        return this.tileMeta.getName();
    }

    /**
     * 返回切片集别名
     *
     * @return 返回切片集别名
     */
    @Override
    public String getAliasName() {
        return tileMeta.getAliasName();
    }


    /**
     * 返回切片集的类型
     *
     * @return 返回切片集的类型{@link TileType}
     */
    @Override
    public TileType getType() {
        return tileMeta.getTileType();
    }

    /**
     * 返回切片数据集所对应的数据源
     *
     * @return 返回切片数据集所对应的数据源{@link ITileDataSource}
     */
    @Override
    public ITileDataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * 获取切片服务元数据
     *
     * @return 返回该切片数据集的切片元数据{@link TileMeta}
     */
    @Override
    public TileMeta getTileMeta() {
        return this.tileMeta;
    }

    /**
     * 开始写入数据
     */
    @Override
    public void startWrite() {

    }

    /**
     * 结束切片写入
     *
     * @param save 是否保存
     */
    @Override
    public void commitWrite(boolean save) {

    }

    /**
     * 更新切片集元数据
     *
     * @param newTileMeta 修改后的切片集元数据
     * @return 是否更新成功
     */
    @Override
    public boolean updateTileMeta(TileMeta newTileMeta) {
        // The copy is tagged as Exploded storage, and the stored meta is replaced only when the
        // data source accepts it.
        ArcGISTileMeta tileMeta = new ArcGISTileMeta();
        tileMeta.copyFrom(newTileMeta);
        tileMeta.setUpdateTime(new Date());
        tileMeta.setStorageFormat(ArcGISTileStorageFormat.Exploded);

        if (this.dataSource.updateTileMeta(tileMeta)) {
            this.tileMeta = tileMeta;
            return true;
        }
        return false;
    }

    /**
     * 获取所有层级信息
     *
     * @return 所有层级
     */
    @Override
    public List<Integer> getAllLevels() {
        return this.tileMeta.getLevels();
    }

    /**
     * 获取所有切片数量
     *
     * @return 所有切片数量 如果无法获取，则直接返回null
     */
    @Override
    public Long getDataCount() {
        return null;
    }

    /**
     * 获取切片集大小，单位字节
     *
     * @return 切片集大小 如果无法获取则直接返回null
     */
    @Override
    public Long getDataSize() {
        return null;
    }

    /**
     * 判断该切片是否存在
     *
     * @param level   层号
     * @param row     行号
     * @param col     列号
     * @return 该切片是否存在
     */
    @Override
    public boolean existTile(int level, int row, int col) {
        // A directory named like the tile file does not count, because isFile is required.
        File jpgFile = getFilePath(level, row, col, "jpg").toFile();
        if (jpgFile.isFile() && jpgFile.exists())
            return true;

        File pngFile = getFilePath(level, row, col, "png").toFile();
        if (pngFile.isFile() && pngFile.exists())
            return true;

        return false;
    }

    /**
     * 获取切片数据
     *
     * @param level 层号
     * @param row   行号
     * @param col   列号
     * @return 该切片数据，如果不存在则返回null
     */
    @SneakyThrows
    @Override
    public TileData getTile(int level, int row, int col) {
        // jpg is tried first, and a tile is absent only when neither file exists. The format comes
        // from the extension that matched, not from the bytes.
        String imageFormat = "jpg";

        File file = getFilePath(level, row, col, imageFormat).toFile();
        if (!file.isFile() || !file.exists()) {
            imageFormat = "png";
            file = getFilePath(level, row, col, imageFormat).toFile();
            if (!file.isFile() || !file.exists()) {
                return null;
            }
        }

        TileData tileData = new TileData();
        tileData.setKey(row + "_" + col + "_" + level);
        tileData.setLevel(level);
        tileData.setRow(row);
        tileData.setCol(col);
        tileData.setFormat(imageFormat);
        // The whole file is read into memory, and a read failure is rethrown unchecked through
        // @SneakyThrows.
        tileData.setData(Files.readAllBytes(file.toPath()));
        return tileData;
    }

    /**
     * 获取切片数据
     *
     * @param key 切片key，由dataset自行定义key的组成方式
     * @return 该切片数据，如果不存在则返回null
     */
    @Override
    public TileData getTile(String key) {
        // Expects row_col_level, the order setKey uses; for example, 300_5_3 is level 3, row 300,
        // col 5.
        String[] ss = key.split("_");
        if (ss.length != 3) {
            throw new IllegalArgumentException("key值不正确");
        }

        return getTile(Integer.parseInt(ss[2]),
                Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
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
        // Only the first file found is deleted, and its delete result is returned. A tile with no
        // file counts as deleted.
        File jpgFile = getFilePath(level, row, col, "jpg").toFile();
        if (jpgFile.exists()) {
            return jpgFile.delete();
        }

        File pngFile = getFilePath(level, row, col, "png").toFile();
        if (pngFile.exists()) {
            return pngFile.delete();
        }

        return  true;
    }

    /**
     * 写入切片
     *
     * @param tileData  待写入的切片数据
     * @param overwrite 是否覆盖原有切片
     * @return 是否写入成功
     */
    @SneakyThrows
    @Override
    public boolean writeTile(TileData tileData, boolean overwrite) {
        // An existing tile is kept when overwrite is false; otherwise it is removed first.
        if (!overwrite && existTile(tileData.getLevel(), tileData.getRow(), tileData.getCol())) {
            return false;
        }
        // Removing the old file first matters because readers prefer jpg: a new png written next
        // to an old jpg would otherwise never be read.
        deleteTile(tileData.getLevel(), tileData.getRow(), tileData.getCol());

        // Any format other than jpg or png, such as webp, is saved under a png extension with its
        // bytes unchanged, so getTile later reports it as png.
        String format = tileData.getFormat().toLowerCase();
        if (!(format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("png"))) {
            format = "png";
        }

        Path file = getFilePath(tileData.getLevel(), tileData.getRow(), tileData.getCol(),
                format);

        //判断文件目录是否存在，不存在则先创建
        File folder = file.getParent().toFile();
        if (!folder.exists()) {
            this.dataSource.mkdirs(folder);
        }

        // Files.write creates the file or truncates an existing one before writing the tile bytes.
        Files.write(file, tileData.getData());
        return true;
    }

    /**
     * Builds connectionString/_alllayers/Lnn/Rrrrrrrrr/Ccccccccc.format with eight-digit hex row
     * and column; for example, level 3, row 300, col 5 as jpg ends in L03/R0000012c/C00000005.jpg.
     */
    private Path getFilePath(int level, int row, int col, String format) {
        return Paths.get(this.dataSource.getConnectionString(),
                "_alllayers",
                String.format("L%02d", level),
                String.format("R%08x", row),
                String.format("C%08x.", col) + format
        );
    }


}
