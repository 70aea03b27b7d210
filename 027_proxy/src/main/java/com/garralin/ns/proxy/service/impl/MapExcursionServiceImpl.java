/*
 * Serves map tiles corrected for a coordinate offset: a tile URL is parsed into column, row, level
 * and size, the tile's bounds are shifted through ExcursionUtil, and the source tiles covering the
 * shifted bounds are fetched, cropped and stitched into one image of the requested size.
 * analysisUrl must run first, because it fills the ExcursionDTO and rewrites the URL into a
 * template with {x}, {y} and {z} placeholders that requestImage later fills for each source tile.
 * The py.version property chooses between a geographic-grid path (v1) and a Gauss-Krüger projected
 * path (v2). Both paths build at most four crop options, fetch each one and hand the pieces to
 * manageImage. Finished tiles can be cached as PNG bytes in Mongo, written in the background on
 * the shared executor.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.proxy.config.MongoClientConfig;
import com.garralin.ns.proxy.dto.ExcursionDTO;
import com.garralin.ns.proxy.exception.ServiceException;
import com.garralin.ns.proxy.service.MapExcursionService;
import com.garralin.ns.proxy.utils.ExcursionUtil;
import com.garralin.ns.proxy.utils.UnityUtils;
import com.garralin.ns.proxy.utils.cesium.CesiumUtil;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumCartesian2;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumCartographic;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumRectangle;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumTileOption;
import com.garralin.ns.proxy.utils.cesium.dto.ImageDTO;
import com.garralin.ns.proxy.utils.gauss.GaussKrugerTilingScheme;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class MapExcursionServiceImpl implements MapExcursionService {

    private static final Logger log = LoggerFactory.getLogger(MapExcursionServiceImpl.class);

    @Autowired
    private ExcursionUtil excursionUtil;

    @Autowired
    private MongoClientConfig mongoCache;

    @Autowired
    private ThreadPoolTaskExecutor executor;

    @Autowired
    private GaussKrugerTilingScheme gaussScheme;

    @Value("${py.version:v1}")
    private String version;

    /**
     * Entry point for a tile request. It parses the URL, serves from cache when allowed, and
     * otherwise computes the tile and queues a cache write. A missing x, y or level gives null. A
     * ServiceException is rethrown unchecked with its message, and any other failure is logged and
     * also gives null.
     */
    @Override
    public BufferedImage excursion(String url) throws Exception {
        try {
            Instant start = Instant.now();
            ExcursionDTO excursionDTO = new ExcursionDTO();
            url = analysisUrl(url, excursionDTO);
            if (excursionDTO.getX() == null || excursionDTO.getY() == null || excursionDTO.getLevel() == null) {
                return null;
            }
            // The key joins the part of the templated URL chosen by getRealUrlUtil(url, 2) with
            // column, row, level and tile width. Two sizes of the same tile therefore never share
            // an entry.
            String cacheKey = String.format("%s_%s_%s_%s_%s", UnityUtils.getRealUrlUtil(url, 2), excursionDTO.getX(), excursionDTO.getY(),
                    excursionDTO.getLevel(), excursionDTO.getWidth());
            BufferedImage image;
            // Masked requests bypass the cache both for reading and for writing. Requests carrying
            // a control or controlid parameter have getCache false and bypass it too.
            if (excursionDTO.getCache() && mongoCache.available() && mongoCache.has(cacheKey) && !excursionDTO.getMask()) {
                byte[] bytes = mongoCache.get(cacheKey);
                image = ImageIO.read(new ByteArrayInputStream(bytes));
                log.info("偏移处理完成（mongo缓存），耗时为：" + Duration.between(start, Instant.now()).toMillis() / 1000.0);
            } else {
                image = excursionStart(excursionDTO, url);
                log.info("偏移处理完成，耗时为：" + Duration.between(start, Instant.now()).toMillis() / 1000.0);
                // Only non-null images are stored. The write runs asynchronously, so a repeat
                // request arriving before it finishes recomputes the tile.
                if (image != null && excursionDTO.getCache() && mongoCache.available() && !excursionDTO.getMask()) {
                    executor.execute(() -> {
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The image is encoded as PNG so that its alpha channel survives,
                            // since manageImage leaves uncovered areas transparent.
                            ImageIO.write(image, "png", stream);
                            mongoCache.save(cacheKey, stream.toByteArray());
                        } catch (IOException e1) {
                            log.error("【" + cacheKey + "】缓存失败！" + e1.getMessage());
                        }
                    });
                }
            }
            return image;
        } catch (ServiceException e) {
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            log.error("偏移处理失败", e);
            return null;
        }
    }

    @Override
    public void dropcache(String url) throws Exception {
        // With Mongo unavailable, clearing is a silent no-op, matching how excursion skips the
        // cache.
        if (!mongoCache.available()) {
            return;
        }
        // Uses the same URL part that begins every cache key in excursion, without the tile
        // numbers, so the key covers the whole layer rather than one tile.
        String cacheKey = UnityUtils.getRealUrlUtil(url, 2);
        mongoCache.clearByKey(cacheKey);
    }

    private BufferedImage excursionStart(ExcursionDTO ex, String url) {
        if ("v2".equalsIgnoreCase(version)) {
            return excursionStartV2(ex, url);
        }
        return excursionStartV1(ex, url);
    }

    /**
     * 高斯（v2）版：行列号换算到 256 格网上定位，按投影坐标计算矩形，到偏移库拿偏移后矩形，
     * 比较原/偏移矩形决定单块还是多块，再通过 pointToTileXY 反算瓦片行列加偏移。
     */
    private BufferedImage excursionStartV2(ExcursionDTO ex, String url) {
        String uuid = UUID.randomUUID().toString();
        int col = ex.getX();
        int row = ex.getY();
        int level = ex.getLevel();
        int tileSize = ex.getWidth();
        int physicalTileSize = gaussScheme.getTileSize();

        log.info("【{}】[v2] 转换前行列号：col={} row={} level={} tileSize={}", uuid, col, row, level, tileSize);

        int col256;
        int row256;
        if (tileSize == physicalTileSize) {
            col256 = col;
            row256 = row;
        } else {
            // Integer division, so for example a 512 tile on a 256 grid gives scale 2. Column 3
            // then maps to col256 = (3 - 1) * 2 = 4, covering physical columns 4 and 5.
            int scale = tileSize / physicalTileSize;
            col256 = (col - 1) * scale;
            row256 = (row - 1) * scale;
        }
        log.info("【{}】[v2] 转换为256格网行列号：col256={} row256={}", uuid, col256, row256);

        double res = gaussScheme.getResolution(level);
        // Position is stepped in physical cells, but the extent spans the whole requested tile.
        // With res 1 and tileSize 512, west = originX + 4 * 256 and east = west + 512.
        double tileSizeMeters256 = res * physicalTileSize;
        double tileSizeMeters = res * tileSize;
        double originX = gaussScheme.getOriginX();
        double originY = gaussScheme.getOriginY();

        double west = originX + col256 * tileSizeMeters256;
        double east = west + tileSizeMeters;
        // Projected Y falls as the row number grows, so north is measured down from originY and
        // south lies one tile height below it.
        double north = originY - row256 * tileSizeMeters256;
        double south = north - tileSizeMeters;

        log.info("【{}】[v2] 地理范围：west={} east={} south={} north={}", uuid, west, east, south, north);

        double[] origRect = {west, south, east, north};

        double[] swOffsetXY = excursionUtil.getOffsetByProjCoord(west, south);
        double[] neOffsetXY = excursionUtil.getOffsetByProjCoord(east, north);
        double[] offsetRect = {swOffsetXY[0], swOffsetXY[1], neOffsetXY[0], neOffsetXY[1]};

        List<CesiumTileOption> list = new ArrayList<>();
        // This is an exact double comparison: any nonzero shift at either corner takes the
        // multi-tile branch.
        if (Arrays.equals(origRect, offsetRect)) {
            CesiumTileOption dto = new CesiumTileOption(col, row, level);
            dto.setCropOption(new CesiumTileOption.CropOption(0, 0, tileSize, tileSize));
            list.add(dto);
        } else {
            CesiumCartesian2 swXY = pointToTileXY(swOffsetXY[0], swOffsetXY[1], res, physicalTileSize);
            CesiumCartesian2 neXY = pointToTileXY(neOffsetXY[0], neOffsetXY[1], res, physicalTileSize);

            // Crops are computed on the physical grid and then mapped back to requested tiles. An
            // empty result means the shifted rectangle touched no usable tile, and the method
            // returns null.
            List<List<CesiumTileOption>> lists = getNWTileOptionsV2(swXY, neXY, level, tileSize, tileSize,
                    offsetRect, res, physicalTileSize);
            if (lists.isEmpty()) {
                return null;
            }
            // At most the first two rows and the first two tiles of each are kept, giving a 2x2
            // block in row-major order, which is the order manageImage lays them out in.
            List<CesiumTileOption> cesiumTileOptions = lists.get(0);
            list.add(cesiumTileOptions.get(0));
            if (cesiumTileOptions.size() > 1) {
                list.add(cesiumTileOptions.get(1));
            }
            if (lists.size() > 1) {
                List<CesiumTileOption> cesiumTile = lists.get(1);
                CesiumTileOption cesiumTileOption = cesiumTile.get(0);
                // Second-row pieces are cut from the top of their tile, because the first-row
                // pieces already supply the upper part of the output.
                cesiumTileOption.getCropOption().setTop(0);
                list.add(cesiumTileOption);
                if (cesiumTile.size() > 1) {
                    cesiumTileOption = cesiumTile.get(1);
                    cesiumTileOption.getCropOption().setTop(0);
                    list.add(cesiumTileOption);
                }
            }
        }

        log.info("【{}】[v2] 转换后瓦片：{}", uuid, JSON.toJSONString(list));

        List<ImageDTO> images = new ArrayList<>();
        // A failed or non-image response is dropped rather than failing the tile, so the result
        // may have transparent gaps.
        for (CesiumTileOption option : list) {
            ImageDTO img = requestImage(url, option, level);
            if (img != null) {
                images.add(img);
            }
        }
        if (images.isEmpty()) {
            return null;
        }
        return manageImage(images, tileSize, tileSize);
    }


    /**
     * 偏移处理，v1 版：行列号按 WGS 地理格网定位，分别对西南、东北角点请求偏移库。
     */
    private BufferedImage excursionStartV1(ExcursionDTO ex, String url) {
        String uuid = UUID.randomUUID().toString();
        log.info("【" + uuid + "】[v1] 转换前行列号为：" + ex.getX() + "_" + ex.getY() + "_" + ex.getLevel());
        Integer level = ex.getLevel();
        level = level - 1;
        CesiumRectangle wgs84Rectangle = CesiumUtil.GeographicTilingScheme.tileXYToRectangle(ex.getX(),
                ex.getY(), level, ex.getWidth());
        double[] southwest = wgs84Rectangle.southwest();
        double[] northeast = wgs84Rectangle.northeast();
        // Each corner is sent to the offset service with its two array components in reverse index
        // order. The returned xe and ye fields are read back as degrees for
        // Cartographic.fromDegrees.
        JSONObject xyPoint = excursionUtil.getXyPoint(southwest[1], southwest[0]);
        JSONObject xyPoint1 = excursionUtil.getXyPoint(northeast[1], northeast[0]);
        CesiumCartographic offsetSouthwest = CesiumUtil.Cartographic.fromDegrees(xyPoint.getDouble("xe"),
                xyPoint.getDouble("ye"));
        CesiumCartographic offsetNortheast = CesiumUtil.Cartographic.fromDegrees(xyPoint1.getDouble("xe"),
                xyPoint1.getDouble("ye"));
        CesiumRectangle offsetRectangle = new CesiumRectangle(offsetSouthwest.getLongitude(),
                offsetSouthwest.getLatitude(), offsetNortheast.getLongitude(), offsetNortheast.getLatitude());
        List<CesiumTileOption> list = new ArrayList<>();
        //如果原数据和清除偏移后的数据相等，那么说明未出现偏移
        if (offsetRectangle.equals(wgs84Rectangle)) {
            //矩形左上角的瓦片
            CesiumTileOption dto = new CesiumTileOption(ex.getX(), ex.getY(), ex.getLevel());
            // In the no-offset case the whole source tile is used, with width for x and height for
            // y, taken from the tilesize parameter.
            dto.setCropOption(new CesiumTileOption.CropOption(0, 0, ex.getWidth(), ex.getHeight()));
            list.add(dto);
        } else {
            //获取两个角点所在的瓦片行列，用于取出欲获取的瓦片范围
            CesiumCartesian2 swXY = CesiumUtil.GeographicTilingScheme.positionToTileXY(offsetSouthwest, level,
                    ex.getWidth());
            CesiumCartesian2 neXY = CesiumUtil.GeographicTilingScheme.positionToTileXY(offsetNortheast, level,
                    ex.getWidth());
            //计算瓦片范围（后续需要对数据进行清洗）
            List<List<CesiumTileOption>> lists = getNWTileOptionsV1(swXY, neXY, level, ex.getWidth(),
                    ex.getWidth(), offsetRectangle);
            // As in v2, only a 2x2 block is taken from the first two rows. Second-row crops start
            // at the tile top.
            List<CesiumTileOption> cesiumTileOptions = lists.get(0);
            list.add(cesiumTileOptions.get(0));
            if (cesiumTileOptions.size() > 1) {
                list.add(cesiumTileOptions.get(1));
            }
            if (lists.size() > 1) {
                List<CesiumTileOption> cesiumTile = lists.get(1);
                CesiumTileOption cesiumTileOption = cesiumTile.get(0);
                cesiumTileOption.getCropOption().setTop(0);
                list.add(cesiumTileOption);
                if (cesiumTile.size() > 1) {
                    cesiumTileOption = cesiumTile.get(1);
                    cesiumTileOption.getCropOption().setTop(0);
                    list.add(cesiumTileOption);
                }
            }
        }
        log.info("【" + uuid + "】[v1] 转换后瓦片内容：" + JSON.toJSONString(list));
        List<ImageDTO> images = new ArrayList<>();
        log.info("【" + uuid + "】转换后瓦片内容：" + JSON.toJSONString(list));
        for (CesiumTileOption option : list) {
            ImageDTO image = requestImage(url, option,ex.getLevel());
            if (image != null) {
                images.add(image);
            }
        }
        if (!images.isEmpty() && images.size() != 0) {
            return manageImage(images, ex.getWidth(), ex.getHeight());
        }
        return null;

    }

    /**
     * [v1] 计算偏移后矩形覆盖的瓦片，以及每块瓦片中需要裁剪的区域。
     */
    private List<List<CesiumTileOption>> getNWTileOptionsV1(CesiumCartesian2 swXY, CesiumCartesian2 neXY, int level, int width, int height, CesiumRectangle offsetRectangle) {
        int minX = swXY.getX(), minY = neXY.getY();
        int maxX = neXY.getX(), maxY = swXY.getY();
        Integer x = minX, y = minY, top = 0, left = 0, width1 = 0, height1 = 0;
        Double stepHeight = 0.0, stepWidth = 0.0;
        Integer countTileWidth = 0, countTileHeight = 0;
        CesiumRectangle tileRectangle = new CesiumRectangle();
        CesiumRectangle intersectionRectangle = new CesiumRectangle();
        List<List<CesiumTileOption>> tileOptions = new ArrayList<>();
        BigDecimal height3 = BigDecimal.valueOf(height);
        BigDecimal width3 = BigDecimal.valueOf(width);
        for (; y <= maxY; y++) {
            List<CesiumTileOption> tileRowOptions = new ArrayList<>();
            x = minX;
            countTileWidth = 0;
            while (x <= maxX) {
                //一个个循环瓦片看看是否能取到偏移后的数据，如果可以那么取出偏移数据
                tileRectangle = CesiumUtil.GeographicTilingScheme.tileXYToRectangle(x, y, level, width);
                //获取每个经纬度的步长
                stepHeight = height3
                        .divide(BigDecimal.valueOf(tileRectangle.getHeight()), 11, 4)
                        .doubleValue();
                stepWidth = width3
                        .divide(BigDecimal.valueOf(tileRectangle.getWidth()), 11, 4)
                        .doubleValue();
                //求瓦片矩形与偏移后矩形的交集，没有交集则跳过该瓦片
                intersectionRectangle = CesiumUtil.Rectangle.intersection(tileRectangle, offsetRectangle);
                if (intersectionRectangle == null) {
                    x++;
                    continue;
                }
                //计算出左上角的x，y在图片中的具体位置
                top = (int) Math.abs(Math
                        .floor(new BigDecimal(intersectionRectangle.getNorth())
                                .subtract(BigDecimal.valueOf(tileRectangle.getNorth()))
                                .multiply(BigDecimal.valueOf(stepHeight)).doubleValue()));
                left = (int) Math.abs(Math
                        .floor(new BigDecimal(intersectionRectangle.getWest())
                                .subtract(BigDecimal.valueOf(tileRectangle.getWest()))
                                .multiply(BigDecimal.valueOf(stepWidth)).doubleValue()));
                // Sizes are rounded up with ceil and then clamped to the space left inside the
                // source tile and inside the output row. With width 256, left 200 and 100 px of
                // intersection, the result is min(100, 56) = 56.
                width1 = (int) Math.ceil(new BigDecimal(intersectionRectangle.getWidth())
                        .multiply(BigDecimal.valueOf(stepWidth)).doubleValue());
                height1 = (int) Math.ceil(new BigDecimal(intersectionRectangle.getHeight())
                        .multiply(BigDecimal.valueOf(stepHeight)).doubleValue());
                height1 = Math.min(height1, height - top);
                width1 = Math.min(width1, width - left);
                // countTileWidth holds the pixels already taken by earlier tiles in this row, so a
                // row never adds up to more than the output width.
                width1 = Math.min(width1, width - countTileWidth);
                //现在根据left，top判断是否在图片范围内，如果不在就去掉
                if (top >= height) {
                    minY++;
                    break;
                }
                //判断结束高度
                if (height1 <= 0) {
                    maxY--;
                    break;
                }
                if (left >= width) {
                    minX++;
                    break;
                }
                //判断结束宽度
                if (width1 <= 0) {
                    maxX--;
                    break;
                }
                countTileWidth += width1;
                CesiumTileOption option = new CesiumTileOption(x, y, level);
                option.setCropOption(new CesiumTileOption.CropOption(left, top, width1, height1));
                tileRowOptions.add(option);
                x++;
            }
            if (!tileRowOptions.isEmpty()) {
                tileOptions.add(tileRowOptions);
            }
        }
        //有可能出现格式不合格的列
        if (!tileOptions.isEmpty()) {
            //现在来清洗这个二维数组
            for (int i = 0; i < tileOptions.get(0).size(); i++) {
                countTileHeight = 0;
                for (int j = 0; j < tileOptions.size(); j++) {
                    List<CesiumTileOption> cesiumTileOptions = tileOptions.get(j);
                    if (cesiumTileOptions.size() <= i) {
                        break;
                    }
                    CesiumTileOption tile = cesiumTileOptions.get(i);
                    if (countTileHeight + tile.getCropOption().getHeight() > height) {
                        tile.getCropOption().setHeight(height - countTileHeight);//修复最后一行高度问题
                    }
                    countTileHeight += tile.getCropOption().getHeight();
                    //是否需要删除这个row
                    if (tile.getCropOption().getHeight() == 0) {
                        tileOptions.get(j).remove(i);
                        if (tileOptions.get(j).isEmpty()) { //没办法空的需要去掉
                            tileOptions.remove(j);
                        }
                        // Stepping j back revisits the same index, which now holds the next tile
                        // of the shortened row, or the next row if this one was removed.
                        j--;
                    }
                }
                // A shortfall is added to the bottom piece of the column, which is then aligned to
                // the bottom of its tile. For example, heights 100 + 150 against 256 stretch the
                // last piece to 156 with top 100.
                if (countTileHeight != height) {
                    List<CesiumTileOption> lastRow = tileOptions.get(tileOptions.size() - 1);
                    CesiumTileOption lastTile = lastRow.get(i);
                    lastTile.getCropOption().setHeight(lastTile.getCropOption().getHeight() + (height - countTileHeight));
                    lastTile.getCropOption().setTop(height - lastTile.getCropOption().getHeight());
                }
            }
        }
        tileOptions.removeIf(f -> f.size() == 0);
        return tileOptions;
    }

    /**
     * Converts a projected point to physical-grid column and row by flooring the distance from the
     * origin in tile widths. With res 2 and 256 px (512 m per tile), a point 1300 m east of
     * originX falls in column 2.
     */
    private CesiumCartesian2 pointToTileXY(double px, double py, double res, int tileSize) {
        double tileSizeMeters = res * tileSize;
        int c = (int) Math.floor((px - gaussScheme.getOriginX()) / tileSizeMeters);
        int r = (int) Math.floor((gaussScheme.getOriginY() - py) / tileSizeMeters);
        return new CesiumCartesian2(c, r);
    }

    /**
     * v2 counterpart of getNWTileOptionsV1, working in projected metres on the physical grid.
     * Out-of-range pieces are skipped with continue instead of ending the row, and zero-height
     * pieces are never removed.
     */
    private List<List<CesiumTileOption>> getNWTileOptionsV2(CesiumCartesian2 swXY, CesiumCartesian2 neXY, int level,
                                                             int tileWidth, int tileHeight, double[] offsetRect,
                                                             double res, int physicalTileSize) {
        int minCol = Math.min(swXY.getX(), neXY.getX());
        int maxCol = Math.max(swXY.getX(), neXY.getX());
        int minRow = Math.min(swXY.getY(), neXY.getY());
        int maxRow = Math.max(swXY.getY(), neXY.getY());

        double tileSizeMeters = res * physicalTileSize;
        // Pixels per metre on the physical grid, which works out to 1 / res. stepW and stepH are
        // therefore equal.
        double stepW = physicalTileSize / tileSizeMeters;
        double stepH = physicalTileSize / tileSizeMeters;
        int scale = tileWidth / physicalTileSize;

        List<List<CesiumTileOption>> tileOptions = new ArrayList<>();
        int countTileHeight = 0;

        for (int r = minRow; r <= maxRow; r++) {
            List<CesiumTileOption> rowOptions = new ArrayList<>();
            int countTileWidth = 0;
            for (int c = minCol; c <= maxCol; c++) {
                double tWest = gaussScheme.getOriginX() + c * tileSizeMeters;
                double tEast = tWest + tileSizeMeters;
                double tNorth = gaussScheme.getOriginY() - r * tileSizeMeters;
                double tSouth = tNorth - tileSizeMeters;
                double[] tileRect = {tWest, tSouth, tEast, tNorth};

                double[] inter = GaussKrugerTilingScheme.intersection(tileRect, offsetRect);
                if (inter == null) {
                    continue;
                }
                // The (c % scale) term places a physical cell within its requested tile. With
                // scale 2, cell column 5 is the right half, so 256 is added to its left.
                int left = (int) Math.abs(Math.floor((inter[0] - tWest) * stepW)) + (c % scale) * physicalTileSize;
                int top = (int) Math.abs(Math.floor((tNorth - inter[3]) * stepH)) + (r % scale) * physicalTileSize;
                int width = (int) Math.ceil(GaussKrugerTilingScheme.rectWidth(inter) * stepW);
                int height = (int) Math.ceil(GaussKrugerTilingScheme.rectHeight(inter) * stepH);
                height = Math.min(height, tileHeight - top);
                width = Math.min(width, tileWidth - left);
                width = Math.min(width, tileWidth - countTileWidth);

                if (top >= tileHeight || height <= 0 || left >= tileWidth || width <= 0) {
                    continue;
                }
                countTileWidth += width;

                // Reverses the 1-based mapping used in excursionStartV2: with scale 2, cells 4 and
                // 5 both map to requested column 5 / 2 + 1 = 3. Several crops can therefore come
                // from the same source tile.
                int optCol = scale == 1 ? c : (c / scale + 1);
                int optRow = scale == 1 ? r : (r / scale + 1);
                CesiumTileOption option = new CesiumTileOption(optCol, optRow, level);
                option.setCropOption(new CesiumTileOption.CropOption(left, top, width, height));
                rowOptions.add(option);
            }
            if (!rowOptions.isEmpty()) {
                tileOptions.add(rowOptions);
            }
        }

        if (!tileOptions.isEmpty()) {
            // Same height balancing as in v1: clamp each column to tileHeight, then stretch the
            // last row's piece to fill any gap and align it to the bottom.
            for (int i = 0; i < tileOptions.get(0).size(); i++) {
                countTileHeight = 0;
                for (int j = 0; j < tileOptions.size(); j++) {
                    if (i < tileOptions.get(j).size()) {
                        CesiumTileOption tile = tileOptions.get(j).get(i);
                        if (countTileHeight + tile.getCropOption().getHeight() > tileHeight) {
                            tile.getCropOption().setHeight(tileHeight - countTileHeight);
                        }
                        countTileHeight += tile.getCropOption().getHeight();
                    }
                }
                if (countTileHeight != tileHeight && !tileOptions.isEmpty()) {
                    List<CesiumTileOption> lastRow = tileOptions.get(tileOptions.size() - 1);
                    if (i < lastRow.size()) {
                        CesiumTileOption last = lastRow.get(i);
                        last.getCropOption().setHeight(last.getCropOption().getHeight() + (tileHeight - countTileHeight));
                        last.getCropOption().setTop(tileHeight - last.getCropOption().getHeight());
                    }
                }
            }
        }
        tileOptions.removeIf(List::isEmpty);
        return tileOptions;
    }

    /**
     * The placeholders left by analysisUrl are filled from the option's column and row. All three
     * level spellings get the same value, which is the level passed in, not the option's level.
     */
    private ImageDTO requestImage(String url, CesiumTileOption option,Integer level) {
        url = url.replace("{x}", option.getX().toString())
                .replace("{y}", option.getY().toString())
                .replace("{zz}", level.toString())
                .replace("{z}", level.toString())
                .replace("{zzz}", level.toString());
        HttpResponse execute = HttpUtil.createGet(url).execute();
        log.info("请求瓦片地址：" + url);
        String contentType = execute.header("Content-Type");
        // Only an exact match on this content type is treated as an error page. Other non-image
        // bodies fall through to ImageIO, which returns null for them.
        if ("text/html;charset=UTF-8".equals(contentType)) {
            return null;
        }
        try {
            CesiumTileOption.CropOption crop = option.getCropOption();
            BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(execute.bodyBytes()));
            if (originalImage == null) {
                log.error("请求图片失败，URL: {}", url);
                return null;
            }
            // Cuts the crop region out at scale 1.0 into ARGB. The ImageDTO carries the crop width
            // and height, which manageImage uses for placement.
            BufferedImage bufferedImage = Thumbnails.of(originalImage)
                    .sourceRegion(crop.getLeft(), crop.getTop(), crop.getWidth(), crop.getHeight())
                    .imageType(BufferedImage.TYPE_INT_ARGB)
                    .scale(1.0)
                    .asBufferedImage();
            return new ImageDTO(bufferedImage, crop.getWidth(), crop.getHeight());
        } catch (IOException e) {
            log.error("请求图片失败，URL: {}", url, e);
            return null;
        }
    }


    /**
     * Stitches up to four pieces onto a transparent canvas in 2x2 row-major order: piece 0 at the
     * origin, piece 1 to its right, piece 2 below it and piece 3 diagonally. The offsets come from
     * piece 0's getX() and getY() values.
     */
    private BufferedImage manageImage(List<ImageDTO> images, int width, int height) {
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = canvas.createGraphics();
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, width, height);
        g2d.setComposite(AlphaComposite.SrcOver);
        int x = 0, y = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageDTO input = images.get(i);
            // With exactly two pieces, the second goes below the first when its getX() is 256 or
            // 512, and to the right of the first when its getY() is 256 or 512. Since the second
            // check runs later, it wins when both hold.
            if (i == 1 && images.size() == 2) {
                if (input.getX() == 256 || input.getX() == 512) {
                    x = 0;
                    y = images.get(0).getY();
                }
            }
            if (i == 1 && images.size() == 2) {
                if (input.getY() == 256 || input.getY() == 512) {
                    x = images.get(0).getX();
                    y = 0;
                }
            }
            g2d.drawImage(input.getImage(), x, y, null);
            // These offsets prepare the position for the next piece. Pieces beyond the fourth
            // reuse the last position set.
            if (i == 0) {
                x = images.get(0).getX();
                y = 0;
            }
            if (i == 1) {
                y = images.get(0).getY();
                x = 0;
            }
            if (i == 2) {
                x = images.get(0).getX();
                y = images.get(0).getY();
            }
        }
        g2d.dispose();
        return canvas;
    }

    /**
     * 提取URL中有效信息
     *
     * @param url      地址
     * @param excursion 瓦片信息
     * @return 处理后的URL，行列号与级别替换为占位符
     */
    @Override
    public String analysisUrl(String url, ExcursionDTO excursion) throws Exception {
        Map<String, String> params = new HashMap<>();
        URL uri = new URL(url);
        String query = uri.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    params.put(pair.toLowerCase(), "");
                    continue;
                }
                params.put(pair.substring(0, idx).toLowerCase(), pair.substring(idx + 1));
            }
        }
        if (params.get("x") != null) {
            String s = params.get("x");
            excursion.setX(Integer.valueOf(s));
            // String.replace rewrites every occurrence, and only the lower-case and fully
            // upper-case key spellings are replaced with placeholders.
            url = url.replace("x=" + s, "x={x}");
            url = url.replace("X=" + s, "X={x}");
        }
        if (params.get("y") != null) {
            String s = params.get("y");
            excursion.setY(Integer.valueOf(s));
            url = url.replace("y=" + s, "y={y}");
            url = url.replace("Y=" + s, "Y={y}");
        }
        if (params.get("l") != null) {
            String s = params.get("l");
            excursion.setLevel(Integer.valueOf(s));
            url = url.replace("l=" + s, "l={z}");
            url = url.replace("L=" + s, "L={z}");
        }
        if (params.get("tilesize") != null) {
            excursion.setWidth(Integer.valueOf(params.get("tilesize")));
            excursion.setHeight(Integer.valueOf(params.get("tilesize")));
        }
        // The WMTS-style keys are checked after x, y and l, so when both styles are present the
        // tilecol, tilerow and tilematrix values win.
        if (params.get("tilecol") != null) {
            String s = params.get("tilecol");
            excursion.setX(Integer.valueOf(s));
            url = url.replace("tilecol=" + s, "tilecol={x}");
            url = url.replace("TileCol=" + s, "TileCol={x}");
            url = url.replace("TILECOL=" + s, "TILECOL={x}");
        }
        if (params.get("tilerow") != null) {
            String s = params.get("tilerow");
            excursion.setY(Integer.valueOf(s));
            url = url.replace("tilerow=" + s, "tilerow={y}");
            url = url.replace("TileRow=" + s, "TileRow={y}");
            url = url.replace("TILEROW=" + s, "TILEROW={y}");
        }
        if (params.get("tilematrix") != null) {
            String s = params.get("tilematrix");
            excursion.setLevel(Integer.valueOf(s));
            url = url.replace("tilematrix=" + s, "tilematrix={z}");
            url = url.replace("TileMatrix=" + s, "TileMatrix={z}");
            url = url.replace("TILEMATRIX=" + s, "TILEMATRIX={z}");
        }
        if (params.get("tileSize") != null) {
            excursion.setWidth(Integer.valueOf(params.get("tileSize")));
            excursion.setHeight(Integer.valueOf(params.get("tileSize")));
        }
        // Any value, even an empty one, turns the mask flag on.
        if (params.get("mask") != null) {
            excursion.setMask(true);
        }
        if (params.get("request") != null) {
            excursion.setException("getcapabilities".equals(params.get("request").toLowerCase()));
        }
        // A legend.json URL is always flagged, whatever the request parameter set.
        if (url.toLowerCase().contains("legend.json")) {
            if (!excursion.getException()) {
                excursion.setException(true);
            }
        }
        //参数名已统一转为小写
        excursion.setCache(params.get("controlid") == null && params.get("control") == null);
        return url;
    }

}
