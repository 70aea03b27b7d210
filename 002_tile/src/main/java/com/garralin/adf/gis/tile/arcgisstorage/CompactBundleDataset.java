/*
 * Reads and writes map tiles in compact bundle storage, where each level directory holds bundles
 * of 128 by 128 tiles as a pair of files: a .bundlx index of 5-byte offsets and a .bundle file of
 * length-prefixed tile data. getFilePath and getBundleKey turn a level, row and column into both
 * paths, and a tile's slot within its bundle is 128 * (col % 128) + row % 128. getTile reads both
 * files directly and takes no lock. writeTile creates any missing files, caches each bundle's
 * header values in indexCache the first time it touches that bundle, appends the tile, rewrites
 * the bundle header and then points the index slot at the new data. deleteTile and writeTile make
 * their file updates under one shared write lock.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compact 紧凑型切片包数据集
 *
 **/
public class CompactBundleDataset implements ITileDataset {
    private static final Logger logger = LoggerFactory.getLogger(CompactBundleDataset.class);

    protected ArcGISTileDataSource dataSource;
    protected ArcGISTileMeta tileMeta;
    /**
     * Header values of each bundle touched by writeTile, keyed by level and bundle name, such as
     * 3_R0100C0000. An entry is loaded from the bundle file once and then kept current in memory,
     * so later writes rebuild the header from it instead of rereading the file.
     */
    private final Map<String, BundleIndexEntry> indexCache = new ConcurrentHashMap<>();
    /**
     * Only the write lock is used. It guards index and bundle updates in deleteTile and writeTile,
     * and because it is reentrant, writeTile can take it again while already holding it.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();


    public CompactBundleDataset(ArcGISTileDataSource tileDataSource, ArcGISTileMeta tileMeta) {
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
        return tileMeta.getName();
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
        return dataSource;
    }

    /**
     * 获取切片服务元数据
     *
     * @return 返回该切片数据集的切片元数据{@link TileMeta}
     */
    @Override
    public TileMeta getTileMeta() {
        return tileMeta;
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
        // A fresh ArcGISTileMeta is filled from the argument and stamped, so the current tileMeta
        // stays unchanged if the data source refuses the update. The storage format is forced to
        // Compact whatever the argument says.
        ArcGISTileMeta tileMeta = new ArcGISTileMeta();
        tileMeta.copyFrom(newTileMeta);
        tileMeta.setUpdateTime(new Date());
        tileMeta.setStorageFormat(ArcGISTileStorageFormat.Compact);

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
        return tileMeta.getLevels();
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
        // The bundle file must exist and the tile's slot in it must hold data, so an empty
        // position inside an existing bundle reports false.
        Path bundxImgFile = getFilePath(level, row, col, "bundle");

        return Files.exists(bundxImgFile) && getTile(level, row, col) != null;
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
        try {

            // Rounding down to a multiple of 128 finds the bundle's first row and column. For
            // example, row 300, col 5 gives fr 256 and fc 0, offsets 44 and 5, and index 128 * 5 +
            // 44 = 684, so slots run down each column before moving to the next.
            int fr = (row / 128) * 128;
            int fc = (col / 128) * 128;
            int rowOffset = row - fr;
            int colOffset = col - fc;

            int index = 128 * colOffset + rowOffset;

            long offset = -1;

            Path bundxIndexFile = getFilePath(level, row, col, "bundlx");

            // 读取切片偏移
            try (FileInputStream bundleIndexInputStream = new FileInputStream(bundxIndexFile.toString())) {

                // 根据 切片索引，计算偏移位置 读取5字节（紧凑型）
                int pos = 16 + index * 5;// 数据偏移地址，即前边所有数据长度
                // 读取切片信息
                byte[] offset_t = new byte[5];

                // The index has a 16-byte header followed by one 5-byte entry per slot, so for
                // index 684 the entry starts at byte 16 + 684 * 5 = 3436.
                bundleIndexInputStream.skip(pos);
                bundleIndexInputStream.read(offset_t);

                // The five bytes are little-endian and give an offset of up to 40 bits into the
                // .bundle file. It points at the tile's 4-byte length word, not at the image
                // bytes.
                offset = (offset_t[0] & 0xFF) +
                        ((long) (offset_t[1] & 0xFF) << 8) +
                        ((long) (offset_t[2] & 0xFF) << 16) +
                        ((long) (offset_t[3] & 0xFF) << 24) +
                        ((long) (offset_t[4] & 0xFF) << 32);
            }

            // 计算"紧凑型"偏移
            long off = offset;


            // 读取切片
            // 1.读取切片长度（区分偏移类型）紧凑型:4位
            int size = 0;
            byte[] titleDataOut = null;

            Path bundxImgFile = getFilePath(level, row, col, "bundle");

            try (FileInputStream bundleInputStream = new FileInputStream(bundxImgFile.toString())) {
                byte[] size_t = new byte[4];
                bundleInputStream.skip(off);
                bundleInputStream.read(size_t);
                size = (size_t[0] & 0xFF) +
                        ((size_t[1] & 0xFF) << 8) +
                        ((size_t[2] & 0xFF) << 16) +
                        ((size_t[3] & 0xFF) << 24);

                // The length word is little-endian too. A slot never written, or reset by
                // deleteTile, points at a zero word in the empty area createBundleFile laid down,
                // so size is 0 and null is returned.
                if (size > 0) {
                    // 2.读取切片数据
                    titleDataOut = new byte[size];
                    bundleInputStream.read(titleDataOut, 0, size);
                }
            }

            if (titleDataOut == null) {
                return null;
            } else {
                TileData tileData = new TileData();
                // The key is row_col_level, the order getTile(String) parses back.
                tileData.setKey(row + "_" + col + "_" + level);
                tileData.setLevel(level);
                tileData.setRow(row);
                tileData.setCol(col);
                tileData.setFormat(detectFormat(titleDataOut));
                tileData.setData(titleDataOut);
                return tileData;
            }
        } catch (Exception ex) {
            // Any I/O failure, including a missing .bundlx or .bundle file, is logged and reported
            // as an absent tile rather than thrown.
            logger.error(String.format("读取瓦片失败【%d,%d,%d】",
                    level, row, col), ex);
            return null;
        }

    }

    /**
     * 获取切片数据
     *
     * @param key 切片key，由dataset自行定义key的组成方式
     * @return 该切片数据，如果不存在或者出错则返回null
     */
    @Override
    public TileData getTile(String key) {
        // Splitting on underscores expects exactly three parts in row_col_level order; for
        // example, 300_5_3 reads level 3, row 300, col 5. A non-numeric part makes parseInt throw
        // NumberFormatException.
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
        File bundxIndexFile = getFilePath(level, row, col, "bundlx").toFile();
        // Uses the same slot formula as getTile. 60 + 4 * slot is where createBundleFile placed
        // this slot's empty length word (60 header bytes, then 4 bytes per slot), so slot 684
        // resets to 2796.
        int pos = 16 + (128 * (col % 128) + row % 128) * 5;// 数据偏移地址，即前边所有数据长度
        byte[] offset_t = encodeNumber(5, 60 + 4L * (128 * (col % 128) + row % 128));// 5字节（紧凑型）：指回该槽位的空长度字

        this.readWriteLock.writeLock().lock();
        // Opening in rw mode creates the file if it is absent. A missing directory makes the open
        // fail, and the error is rethrown unchecked with the tile coordinates.
        try (RandomAccessFile bundleIndexFile = new RandomAccessFile(bundxIndexFile, "rw")) {
            // 删除操作即把偏移量指回该槽位在包文件头后的空长度字（与新建索引相同）
            bundleIndexFile.seek(pos);
            // Only the index entry is reset. The tile bytes stay in the bundle file, and the
            // cached tile count is not lowered.
            bundleIndexFile.write(offset_t);
            bundleIndexFile.close();

            return true;
        } catch (Exception ex) {
            throw new RuntimeException(String.format("删除瓦片出错【%d,%d,%d】:{%s}",
                    level, row, col, ex.getMessage()), ex);
        } finally {
            this.readWriteLock.writeLock().unlock();
        }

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
        byte[] imgData = tileData.getData();
        int level = tileData.getLevel();
        int row = tileData.getRow();
        int col = tileData.getCol();

        // Null or empty data counts as success without touching any file.
        if (imgData == null || imgData.length == 0) return true;

        // bundleIndexKey combines level and bundle name; for example, level 3, row 300, col 5
        // gives 3_R0100C0000.
        String bundleKey = getBundleKey(col, row);
        String bundleIndexKey = String.format("%d_%s", level, bundleKey);
        Path bundlxFile = getFilePath(level, row, col, "bundlx");
        Path bundleFile = getFilePath(level, row, col, "bundle");

        // The unlocked check lets writes to an already cached bundle skip this whole block and its
        // lock.
        if (!this.indexCache.containsKey(bundleIndexKey)) {
            this.readWriteLock.writeLock().lock();
            try {
            // 检查缓存中是否已经添加了该索引，以防并发时出现多次读取
            if (!this.indexCache.containsKey(bundleIndexKey)) {
                // 先尝试创建索引文件和包文件
                // 如果文件夹不存在，则先创建目录
                File dir = bundleFile.getParent().toFile();
                if (!dir.exists()) {
                    this.dataSource.mkdirs(dir);
                }

                // 创建索引文件和包文件（已存在的不重建，保留其中的切片）
                if (!Files.exists(bundlxFile)) {
                    createBundlxFile(bundlxFile);
                }
                if (!Files.exists(bundleFile)) {
                    createBundleFile(bundleFile);
                }

                // 读取索引文件。并将索引添加到缓存
                long minRow = 0;
                long maxRow = 0;
                long minCol = 0;
                long maxCount = 0;
                long maxSize = 0;
                long maxEndOfData = 0;

                // A freshly created bundle has a header of zero bytes, so every value read below
                // starts at 0 for it.
                try (RandomAccessFile bundle = new RandomAccessFile(bundleFile.toFile(), "r")) {

                    //读取包文件头

                    byte[] buff = new byte[4];

                    //最大切片大小
                    bundle.seek(8);
                    bundle.read(buff, 0, buff.length);
                    // The word at byte 8 is read into maxCount and kept as the largest tile size,
                    // matching the word writeTile writes back at byte 8.
                    maxCount = (buff[0] & 0xFF) +
                            ((long) buff[1] & 0xFF) * 256 +
                            ((long) buff[2] & 0xFF) * 65536 +
                            ((long) buff[3] & 0xFF) * 16777216;

                    //切片数量（按每个4字节计算）
                    bundle.seek(16);
                    bundle.read(buff, 0, buff.length);
                    // The word at byte 16 holds four times the tile count, so dividing by 4
                    // recovers the count; a stored 40 means 10 tiles.
                    maxSize = ((buff[0] & 0xFF) +
                            ((long) buff[1] & 0xFF) * 256 +
                            ((long) buff[2] & 0xFF) * 65536 +
                            ((long) buff[3] & 0xFF) * 16777216) / 4;

                    //数据结束位置
                    bundle.seek(24);
                    bundle.read(buff, 0, buff.length);
                    // The word at byte 24 is the end-of-data position, which the header rewrite
                    // below stores back at the same place.
                    maxEndOfData = (buff[0] & 0xFF) +
                            ((long) buff[1] & 0xFF) * 256 +
                            ((long) buff[2] & 0xFF) * 65536 +
                            ((long) buff[3] & 0xFF) * 16777216;

                    bundle.close();

                    BundleIndexEntry indexEntry = new BundleIndexEntry();
                    // The entry records this bundle's 128-row and 128-column range; for row 300,
                    // col 5 that is rows 256 to 383 and columns 0 to 127.
                    indexEntry.setStartRow(row / 128 * 128);
                    indexEntry.setEndRow(row / 128 * 128 + 127);
                    indexEntry.setStartCol(col / 128 * 128);
                    indexEntry.setEndCol(col / 128 * 128 + 127);
                    indexEntry.setTileCount((int) maxSize);
                    indexEntry.setMaxTileSize((int) maxCount);
                    indexEntry.setEndOfData((int) maxEndOfData);
                    // The entry is stored only after the header has been read, so a failed read
                    // leaves the bundle uncached and the next write tries to load it again.
                    this.indexCache.put(bundleIndexKey, indexEntry);
                } catch (Exception ex) {
                    throw new RuntimeException(String.format("写瓦片出错【%d,%d,%d】:{%s}",
                            level, row, col, ex.getMessage()));
                }
            }
            } finally {
                this.readWriteLock.writeLock().unlock();
            }
        }

        //写入瓦片
        int pos = 16 + (128 * (col % 128) + row % 128) * 5;// 数据偏移地址，即前边所有数据长度
        // 判断是否重复写入索引


        boolean isRewrite = false;
        // The lock is held across the whole check, append and index sequence, so no other write or
        // delete can run between reading the slot and pointing it at new data.
        this.readWriteLock.writeLock().lock();
        try {
        try (RandomAccessFile bundleIndex = new RandomAccessFile(bundlxFile.toFile(), "r");
             RandomAccessFile bundle = new RandomAccessFile(bundleFile.toString(), "r")) {

            byte[] bytes = new byte[5];
            bundleIndex.seek(pos);
            bundleIndex.read(bytes);

            //计算偏移
            long offset = (bytes[0] & 0xFF) +
                    ((long) bytes[1] & 0xFF) * 256 +
                    ((long) bytes[2] & 0xFF) * 65536 +
                    ((long) bytes[3] & 0xFF) * 16777216 +
                    ((long) bytes[4] & 0xFF) * 4294967296L;

            bundleIndex.close();

            byte[] bytes1 = new byte[4];
            bundle.seek(offset);
            bundle.read(bytes1);

            bundle.close();

            // A non-zero length word at the slot's target means a tile is already stored there.
            // Fresh and deleted slots point at zero words.
            isRewrite = (bytes1[0] | bytes1[1] | bytes1[2] | bytes1[3]) != 0;
        } catch (Exception ex) {
            throw new RuntimeException(String.format("写瓦片出错【%d,%d,%d】:{%s}",
                    level, row, col, ex.getMessage()));
        }

        // Returning here still releases the lock through the outer finally.
        if (isRewrite && !overwrite) {
            return false;
        }

        long startOffset = 0;
        // The lock is taken a second time here. The inner finally releases this hold and the outer
        // finally releases the first.
        this.readWriteLock.writeLock().lock();
        try (RandomAccessFile bundle = new RandomAccessFile(bundleFile.toString(), "rw")) {
            //获取起始位置偏移量
            bundle.seek(bundle.length());
            startOffset = bundle.getFilePointer();
            bundle.write(encodeNumber(4, imgData.length));
            long dataOffset = bundle.getFilePointer();
            bundle.write(imgData);

            if (this.indexCache.containsKey(bundleIndexKey)) {
                BundleIndexEntry indexEntry = this.indexCache.get(bundleIndexKey);
                //刷新缓存索引
                if (!isRewrite) {
                    indexEntry.setTileCount(indexEntry.getTileCount() + 1);
                }

                indexEntry.setMaxTileSize(Math.max(indexEntry.getMaxTileSize(), imgData.length));
                // End of data becomes the byte just after this tile; for example, a 1000-byte tile
                // appended to a new 65596-byte bundle ends at 65596 + 4 + 1000 = 66600.
                indexEntry.setEndOfData((int) (startOffset + 4 + imgData.length));

                //更新包文件头
                bundle.seek(0);
                // Fifteen 4-byte words overwrite exactly the 60-byte header. The words at bytes 8,
                // 16 and 24 are the ones read back when a cache entry is loaded, and the last four
                // are the row and column range.
                long[] datas = new long[]{3,
                        16384,
                        indexEntry.getMaxTileSize(),
                        5,
                        4 * (long) indexEntry.getTileCount(),
                        0,
                        indexEntry.getEndOfData(),
                        0,
                        40,
                        0,
                        16,
                        indexEntry.getStartRow(),
                        indexEntry.getEndRow(),
                        indexEntry.getStartCol(),
                        indexEntry.getEndCol()
                };
                for (long data : datas) {
                    bundle.write(encodeNumber(4, data));
                }
            }

            bundle.close();
        } catch (Exception ex) {
            throw new RuntimeException(String.format("写瓦片出错【%d,%d,%d】:{%s}",
                    level, row, col, ex.getMessage()));
        } finally {
            this.readWriteLock.writeLock().unlock();
        }

        try (RandomAccessFile bundleIndex = new RandomAccessFile(bundlxFile.toString(), "rw")) {
            // The index is updated while the outer write lock is still held. This step comes after the
            // append, so the slot only ever points at bytes already written.

            bundleIndex.seek(pos);
            // The entry holds startOffset, so getTile finds the length word first and then reads
            // the data that follows it.
            bundleIndex.write(encodeNumber(5, startOffset));

            bundleIndex.close();
            return true;
        } catch (Exception ex) {
            throw new RuntimeException(String.format("写瓦片出错【%d,%d,%d】:{%s}",
                    level, row, col, ex.getMessage()));
        }
        } finally {
            this.readWriteLock.writeLock().unlock();
        }

    }


    /**
     * Writes a 16-byte header, then 128 * 128 five-byte entries where entry i holds 60 + 4 * i
     * (60, 64, 68, ...), the position of slot i's empty length word in a new bundle file, then a
     * 16-byte tail. The file is 16 + 81920 + 16 = 81952 bytes.
     */
    private void createBundlxFile(Path bundlxFile) {
        try (RandomAccessFile raf = new RandomAccessFile(bundlxFile.toString(), "rw")) {

            int[] bundlx = {3, 16, 16384, 5};
            int offset = 60;

            for (int x : bundlx) {
                raf.write(encodeNumber(4, x));
            }

            for (int i = 0; i < 128; i++) {
                for (int j = 0; j < 128; j++) {
                    raf.write(encodeNumber(5, offset));

                    offset += 4;
                }
            }

            int[] tail = {0, 16, 16, 0};
            for (int x : tail) {
                raf.write(encodeNumber(4, x));
            }

            raf.close();
        } catch (Exception ex) {
            throw new RuntimeException(String.format("创建bundlx文件出错:{%s}", ex.getMessage()), ex);
        }

    }


    /**
     * Lays down a 60-byte zero header and one zero 4-byte length word for each of the 16384 slots,
     * 65596 bytes in all. Fresh index entries point at these zero words, so an unwritten slot
     * reads as size 0; the header stays zero until writeTile first rewrites it.
     */
    private void createBundleFile(Path bundleFile) {
        try (RandomAccessFile raf = new RandomAccessFile(bundleFile.toString(), "rw")) {

            // Header
            int offset = 60;

            byte[] header = new byte[offset];
            for (int i = 0; i < header.length; i++) {
                header[i] = 0;
            }

            // 写入60个零字节的头部
            raf.write(header);

            // 写入空的图像大小
            byte[] size = new byte[4];
            for (int i = 0; i < 128; i++) {
                for (int j = 0; j < 128; j++) {
                    raf.write(size);
                }
            }

            // 关闭文件
            raf.close();
        } catch (Exception ex) {
            throw new RuntimeException(String.format("创建Bundle文件出错:{%s}", ex.getMessage()));
        }

    }

    /**
     * Names a bundle by its first row and column in four-digit hex; for example, row 300, col 5
     * gives R0100C0000. Note that the column argument comes first in the signature.
     */
    private String getBundleKey(int col, int row) {
        int fr = (row / 128) * 128;
        int fc = (col / 128) * 128;

        return String.format("R%04xC%04x", fr, fc);
    }


    /**
     * Builds connectionString/_alllayers/Lnn/RrrrrCcccc.extension; for example, level 3, row 300,
     * col 5 with bundlx ends in _alllayers/L03/R0100C0000.bundlx. Every tile of a bundle maps to
     * the same two files.
     */
    protected Path getFilePath(int level, int row, int col, String extension) {
        String fr = getBundleKey(col, row);
        return Paths.get(this.dataSource.getConnectionString(),
                "_alllayers",
                String.format("L%02d", level),
                String.format("%s.%s", fr, extension)
        );
    }


    /**
     * 切片图片的默认保存格式
     */
    private static final String DEFAULT_IMAGE_FORMAT = "png";

    /**
     * 判断切片格式
     *
     * @param data 切片数据
     * @return 切片格式
     */
    protected String detectFormat(byte[] data) {
        // Checks leading bytes: FF D8 gives jpg, 52 49 46 46 in data of at least 8 bytes gives
        // webp, and anything else, including shorter data, falls back to png.
        if (data.length >= 2) {
            // FF D8
            if (data[0] == (byte) 0xFF &&
                    data[1] == (byte) 0xD8) {
                return "jpg";
            }
        }

        if (data.length >= 8) {
            // 0x52494646
            if (data[0] == (byte) 0x52 &&
                    data[1] == (byte) 0x49 &&
                    data[2] == (byte) 0x46 &&
                    data[3] == (byte) 0x46) {
                return "webp";
            }
        }

        return DEFAULT_IMAGE_FORMAT;
    }

    /**
     * Whatever the native order, the result is the low len bytes, least significant first.
     * Example: encodeNumber(4, 60) gives 3C 00 00 00. Higher bytes are dropped, and len above 8
     * pads with zeros.
     */
    private byte[] encodeNumber(int len, long num) {
        byte[] tmp = new byte[len];
        byte[] allBytes = new byte[8];

        // 文件格式固定为低位在前，与本机字节序无关
        for (int i = 0; i < 8; i++) {
            // Shifting by whole bytes takes the value apart from the lowest byte up. A negative
            // num keeps its sign bits in the upper bytes.
            allBytes[i] = (byte) ((num >> (i * 8)) & 0xFF);
        }

        byte b0 = new Byte("0");

        if (allBytes.length == len) {
            tmp = allBytes;
        } else if (allBytes.length > len) {
            for (int i = 0; i < len; i++) {
                tmp[i] = allBytes[i];
            }
        } else {
            for (int i = 0; i < allBytes.length; i++) {
                tmp[i] = allBytes[i];
            }
            for (int i = len - 1; i > allBytes.length - 1; i--) {
                tmp[i] = b0;
            }
        }

        return tmp;
    }
}
