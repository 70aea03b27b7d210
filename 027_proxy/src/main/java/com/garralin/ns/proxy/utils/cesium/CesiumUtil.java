/*
 * Works out which map tiles cover a target rectangle and which pixel crop to take from each, then
 * fetches, crops and composites tiles into one image. All angles are in radians.
 * GeographicTilingScheme maps tile indices to bounds and back against its shared rectangle,
 * Rectangle intersects bounds across the ±π seam, and getNWTileOptions combines them into rows of
 * CesiumTileOption ordered north to south and west to east. requestImage downloads and crops one
 * option's tile, and manageImage draws crops onto a canvas at their offsets.
 */
package com.garralin.ns.proxy.utils.cesium;

import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.garralin.ns.proxy.utils.cesium.dto.CesiumCartesian2;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumCartographic;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumRectangle;
import com.garralin.ns.proxy.utils.cesium.dto.CesiumTileOption;
import com.garralin.ns.proxy.utils.cesium.dto.ImageDTO;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

public class CesiumUtil {


    public static class GeographicTilingScheme {

        /**
         * Grid bounds shared by both tile conversions, taken from CesiumRectangle's no-argument
         * constructor and not changed here.
         */
        private static final CesiumRectangle rectangle = new CesiumRectangle();

        /**
         * 瓦片序号转bbox
         *
         * @param x
         * @param y
         * @param level
         * @return
         */
        public static CesiumRectangle tileXYToRectangle(int x, int y, int level, int width) {
            // Tiles split the grid bounds evenly, and rows count down from the north edge, so y 0
            // is the northernmost row. Width 256 at level 2 gives 8 by 4 tiles; other widths give
            // 4 by 2.
            int xTiles = getNumberOfXTilesAtLevel(level, width);
            int yTiles = getNumberOfYTilesAtLevel(level, width);
            double xTileWidth = rectangle.getWidth() / xTiles;
            double west = x * xTileWidth + rectangle.getWest();
            double east = (x + 1) * xTileWidth + rectangle.getWest();
            double yTileHeight = rectangle.getHeight() / yTiles;
            double v = y * yTileHeight;
            double north = rectangle.getNorth() - v;
            double v1 = (y + 1) * yTileHeight;
            double south = rectangle.getNorth() - v1;
            return new CesiumRectangle(west, south, east, north);
        }

        /**
         * Divides the offset from the grid's west and north edges by one tile's size and
         * truncates, so an offset of 2.5 tile widths gives column 2; points on or past the east or
         * south edge are clamped to the last column or row.
         */
        public static CesiumCartesian2 positionToTileXY(CesiumCartographic position, int level, int width) {
            int xTiles = getNumberOfXTilesAtLevel(level, width);
            int yTiles = getNumberOfYTilesAtLevel(level, width);

            double xTileWidth = rectangle.getWidth() / xTiles;
            double yTileHeight = rectangle.getHeight() / yTiles;

            double longitude = position.getLongitude();
            // A grid whose east is below its west wraps the antimeridian, so the longitude is
            // lifted by 2π onto the same unwrapped range as west.
            if (rectangle.getEast() < rectangle.getWest()) {
                longitude += Rectangle.TWO_PI;
            }

            int xTileCoordinate = (int) ((longitude - rectangle.getWest()) / xTileWidth);
            if (xTileCoordinate >= xTiles) {
                xTileCoordinate = xTiles - 1;
            }

            int yTileCoordinate = (int) ((rectangle.getNorth() - position.getLatitude()) / yTileHeight);
            if (yTileCoordinate >= yTiles) {
                yTileCoordinate = yTiles - 1;
            }
            return new CesiumCartesian2(xTileCoordinate, yTileCoordinate);
        }


        /**
         * Width 256 gives 2^(level+1) columns and 2^level rows; other widths give 2^level columns
         * and 2^level / 2 rows, using integer division.
         */
        private static int getNumberOfXTilesAtLevel(int level, int width) {
            if (width == 256) {
                return 2 << level;
            }
            return 1 << level;
        }

        private static int getNumberOfYTilesAtLevel(int level, int width) {
            if (width == 256) {
                return 1 << level;
            }
            return (1 << level) / 2;
        }

    }

    public static class Rectangle {
        // 2π
        private static final double TWO_PI = Math.PI * 2;
        // π
        private static final double PI = Math.PI;

        /**
         * 两个矩形取交集
         *
         * @param rectangle
         * @param otherRectangle
         * @return
         */
        public static CesiumRectangle intersection(CesiumRectangle rectangle, CesiumRectangle otherRectangle) {
            // A rectangle whose east is below its west wraps across ±π. Adding 2π to one edge
            // first puts both rectangles on one continuous range, so the larger west and the
            // smaller east bound the overlap. A null result means there is no overlap.
            double rectangleEast = rectangle.getEast();
            double rectangleWest = rectangle.getWest();

            double otherRectangleEast = otherRectangle.getEast();
            double otherRectangleWest = otherRectangle.getWest();

            if (rectangleEast < rectangleWest) {
                if (otherRectangleEast > 0) {
                    rectangleEast += TWO_PI;
                } else if (otherRectangleWest < 0) {
                    otherRectangleWest += TWO_PI;
                }
            } else if (otherRectangleEast < otherRectangleWest) {
                if (rectangleEast > 0) {
                    otherRectangleEast += TWO_PI;
                } else if (rectangleWest < 0) {
                    rectangleWest += TWO_PI;
                }
            }

            double west = negativePiToPi(Math.max(rectangleWest, otherRectangleWest));
            double east = negativePiToPi(Math.min(rectangleEast, otherRectangleEast));
            // After wrapping, east <= west means there is no longitude overlap, unless both inputs
            // wrap and the overlap itself wraps too.
            if ((rectangle.getWest() < rectangle.getEast() || otherRectangle.getWest() < otherRectangle.getEast()) && east <= west) {
                return null;
            }
            double south = Math.max(rectangle.getSouth(), otherRectangle.getSouth());
            double north = Math.min(rectangle.getNorth(), otherRectangle.getNorth());
            if (south >= north) {
                return null;
            }
            return new CesiumRectangle(west, south, east, north);
        }

        /**
         * Java's % keeps the sign of the dividend: 4 stays 4 and then becomes 4 − 2π ≈ −2.28,
         * while −4 becomes −4 + 2π ≈ 2.28.
         */
        private static double negativePiToPi(double angle) {
            angle %= PI * 2;
            if (angle > PI) {
                angle -= PI * 2;
            } else if (angle < -PI) {
                angle += PI * 2;
            }
            return angle;
        }

    }

    public static class Cartographic {

        public static CesiumCartographic fromDegrees(double longitude, double latitude) {
            longitude = CesiumMath.toRadians(longitude);
            latitude = CesiumMath.toRadians(latitude);
            return new CesiumCartographic(longitude, latitude);
        }

    }

    public static class CesiumMath {

        public static final double RADIANS_PER_DEGREE = Math.PI / 180.0;

        public static double toRadians(double degrees) {
            return degrees * RADIANS_PER_DEGREE;
        }

    }

    /**
     * Rows count down from north, so the NE corner gives the smallest row and the SW corner the
     * largest. Each tile is intersected with offsetRectangle and turned into a pixel crop. Crops
     * are then trimmed so each row's widths sum to at most tileWidth and each column's heights sum
     * to tileHeight. Tiles without overlap are skipped and empty rows are dropped, so the result
     * can be empty.
     */
    public static List<List<CesiumTileOption>> getNWTileOptions(CesiumCartesian2 swXY, CesiumCartesian2 neXY, int level, int tileWidth, int tileHeight, CesiumRectangle offsetRectangle) {
        // 计算覆盖目标范围的瓦片及其裁切区域
        int minX = swXY.getX();
        int minY = neXY.getY();

        int maxX = neXY.getX();
        int maxY = swXY.getY();

        Integer x = minX, y = minY;
        Integer top = 0, left = 0, width = 0, height = 0;
        Double stepHeight = 0d, stepWidth = 0d;
        Integer countTileWidth = 0, countTileHeight = 0;
        CesiumRectangle tileRectangle = new CesiumRectangle();
        CesiumRectangle intersectionRectangle = new CesiumRectangle();
        List<List<CesiumTileOption>> tileOptions = new ArrayList<>();
        BigDecimal tileHeightDec = BigDecimal.valueOf(tileHeight);
        BigDecimal tileWidthDec = BigDecimal.valueOf(tileWidth);
        for (; y <= maxY; y++) {
            List<CesiumTileOption> tileRowOptions = new ArrayList<>();
            for (x = minX, countTileWidth = 0; x <= maxX; x++) {
                tileRectangle = CesiumUtil.GeographicTilingScheme.tileXYToRectangle(x, y, level, tileWidth);
                // Pixels per radian for this tile, to 11 decimal places: a tile 0.1 rad tall with
                // tileHeight 256 gives stepHeight 2560.
                stepHeight = tileHeightDec.divide(BigDecimal.valueOf(tileRectangle.getHeight()), 11, RoundingMode.HALF_UP).doubleValue();
                stepWidth = tileWidthDec.divide(BigDecimal.valueOf(tileRectangle.getWidth()), 11, RoundingMode.HALF_UP).doubleValue();
                intersectionRectangle = CesiumUtil.Rectangle.intersection(tileRectangle, offsetRectangle);
                if (intersectionRectangle == null) {
                    continue;
                }
                // 可能有四舍五入误差
                top = (int) Math.abs(Math.floor(new BigDecimal(intersectionRectangle.getNorth()).subtract(BigDecimal.valueOf(tileRectangle.getNorth())).multiply(BigDecimal.valueOf(stepHeight)).doubleValue()));
                // top (above) and left place the crop inside the tile in pixels. With stepHeight
                // 2560 and the overlap's north 0.025 rad below the tile's north, top is
                // |floor(−64)| = 64. The north offset is never positive, so floor rounds top up in
                // size, while left rounds down; width and height round up.
                left = (int) Math.abs(Math.floor(new BigDecimal(intersectionRectangle.getWest()).subtract(BigDecimal.valueOf(tileRectangle.getWest())).multiply(BigDecimal.valueOf(stepWidth)).doubleValue()));
                width = (int) (Math.ceil(new BigDecimal(intersectionRectangle.getWidth()).multiply(BigDecimal.valueOf(stepWidth)).doubleValue()));
                height = (int) (Math.ceil(new BigDecimal(intersectionRectangle.getHeight()).multiply(BigDecimal.valueOf(stepHeight)).doubleValue()));

                // 校验 四舍五入带来的误差
                height = Math.min(height, tileHeight - top);
                // Crops stay inside their tile: in the example, a height of ceil(0.075 × 2560) =
                // 192 is capped at 256 − 64 = 192, and width is capped at tileWidth − left.
                width = Math.min(width, tileWidth - left);
                // 减少可能出现的误差,主要防止像素不够
                width = Math.min(width, tileWidth - countTileWidth);
                // 出现 -0
                if (top >= tileHeight) {
                    // A crop that starts at or past the tile's edge, or has no size, ends this row
                    // and keeps the tiles collected so far.
                    minY++;
                    break;
                }
                if (height <= 0) {
                    maxY--;
                    break;
                }

                if (left >= tileWidth) {
                    // Each row restarts x at minX and stops at maxX, and the outer loop stops at
                    // maxY, so these changes narrow every later row.
                    minX++;
                    break;
                }
                if (width <= 0) {
                    maxX--;
                    break;
                }
                // Running width of the row, used above to keep the row within tileWidth.
                countTileWidth = countTileWidth + width;
                CesiumTileOption option = new CesiumTileOption(x, y, level);
                option.setCropOption(new CesiumTileOption.CropOption(left, top, width, height));
                // 拼接
                tileRowOptions.add(option);
            }
            if (!tileRowOptions.isEmpty()) {
                tileOptions.add(tileRowOptions);
            }
        }
        // 调整高度
        // 以第一行开始计算,下面的列截取都对齐
        if (!tileOptions.isEmpty()) {
            // Columns are indexed by position in the first row. Each pass walks down column i and
            // caps crops so their running height never passes tileHeight.
            for (int i = 0; i < tileOptions.get(0).size(); i++) {
                countTileHeight = 0;
                // 遍历获取的瓦片行数
                for (int j = 0; j < tileOptions.size(); j++) {
                    List<CesiumTileOption> cesiumTileOptions = tileOptions.get(j);
                    if (cesiumTileOptions.size() <= i) {
                        break;
                    }
                    CesiumTileOption tile = cesiumTileOptions.get(i);
                    if (countTileHeight + tile.getCropOption().getHeight() > tileHeight) {
                        tile.getCropOption().setHeight(tileHeight - countTileHeight);
                    }
                    countTileHeight = countTileHeight + tile.getCropOption().getHeight();
                    // 如果累计到头,高度变为0，那么以后的都可以移除了
                    if (tile.getCropOption().getHeight() == 0) {
                        // A crop capped to zero height is removed, which shifts that row's later
                        // tiles left. An emptied row is removed too. j-- then re-reads index j,
                        // which now holds either the next row or this row's shifted tile.
                        tileOptions.get(j).remove(i);
                        // 说明当前这列get(i)是空的,清空掉,否则下面对齐会出现长宽不对齐问题
                        if (tileOptions.get(j).isEmpty()) {
                            tileOptions.remove(j);
                        }
                        // 移除完毕,需要j--纠正
                        j--;
                    }
                }
                // The shortfall goes to this column's tile in the last row. Its top moves up only
                // if the crop would otherwise pass the tile's bottom. Example: tileHeight 256, sum
                // 254, last height 100 with top 0 becomes 102 with top 0.
                if (countTileHeight != tileHeight) {
                    // 出现四舍五入问题
                    List<CesiumTileOption> lastRow = tileOptions.get(tileOptions.size() - 1);
                    CesiumTileOption lastTile = lastRow.get(i);
                    lastTile.getCropOption().setHeight(lastTile.getCropOption().getHeight() + (tileHeight - countTileHeight));
                    lastTile.getCropOption().setTop(Math.min(lastTile.getCropOption().getTop(), tileHeight - lastTile.getCropOption().getHeight()));
                }
            }
        }
        // 移除多余的空行
        tileOptions.removeIf(f -> f.size() == 0);
        return tileOptions;
    }

    /**
     * Takes radians, rounds the degree values to 8 decimals with HALF_UP and converts them back.
     * With val at 0.00 only that rounding changes the position, so π/2 returns the radians of
     * 90.00000000.
     */
    public static CesiumCartographic getOffsetPosition(double longitude, double latitude) {
        // 经纬度偏移量
        double val = 0.00;
        double x = BigDecimal.valueOf(Math.toDegrees(longitude)).setScale(8, RoundingMode.HALF_UP).doubleValue();
        double y = BigDecimal.valueOf(Math.toDegrees(latitude)).setScale(8, RoundingMode.HALF_UP).doubleValue();
        CesiumCartographic cartographic = CesiumUtil.Cartographic.fromDegrees(x + val, y + val);
        return cartographic;
    }

    /**
     * 请求瓦片获取结果
     *
     * @param url
     * @param option
     * @return
     */
    public static ImageDTO requestImage(String url, CesiumTileOption option) {
        // {zz} is replaced before {z}, and {zzz} matches neither pattern, so each template form
        // receives the level.
        url = url.replace("{x}", option.getX().toString()).replace("{y}", option.getY().toString()).replace("{zz}", option.getLevel().toString())
                .replace("{z}", option.getLevel().toString()).replace("{zzz}", option.getLevel().toString());
        // 先获取响应内容,再转换为图片
        HttpResponse execute = HttpUtil.createGet(url).execute();
        // ImageIO returns null when no reader fits the body. The crop uses the option's rectangle
        // at scale 1, so pixels are not resized.
        try {
            BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(execute.bodyBytes()));
            // 图片的裁切
            BufferedImage bufferedImage = Thumbnails.of(originalImage)
                    .sourceRegion(option.getCropOption().getLeft(),
                            option.getCropOption().getTop(),
                            option.getCropOption().getWidth(),
                            option.getCropOption().getHeight())
                    .scale(1)
                    .asBufferedImage();
            return new ImageDTO(
                    bufferedImage,
                    option.getCropOption().getLeft(),
                    option.getCropOption().getTop());
        } catch (IOException e) {
            // Only IOException is caught; it is printed and turned into a null result, while other
            // exceptions reach the caller.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 裁切后图片拼接
     *
     * @param images
     * @param tileWidth
     * @param tileHeight
     * @return
     */
    private static BufferedImage manageImage(List<ImageDTO> images, int tileWidth, int tileHeight) {
        // The first image decides the canvas type, so get(0) throws on an empty list.
        BufferedImage firstImage = images.get(0).getImage();
        int channels = firstImage.getColorModel().getNumComponents();
        BufferedImage canvas = new BufferedImage(tileWidth, tileHeight, (channels == 4 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
        Graphics2D g2d = canvas.createGraphics();
        // Four components means the image has alpha: the canvas is cleared to transparent and
        // SrcOver then blends the crops; otherwise the background is filled black.
        if (channels == 4) {
            g2d.setComposite(AlphaComposite.Clear);
            g2d.fillRect(0, 0, tileWidth, tileHeight);
            g2d.setComposite(AlphaComposite.SrcOver);
        } else {
            g2d.setColor(Color.BLACK);
            g2d.fillRect(0, 0, tileWidth, tileHeight);
        }
        for (ImageDTO input : images) {
            // Crops are drawn at their stored x and y, and later images cover earlier ones where
            // they overlap.
            g2d.drawImage(input.getImage(), input.getX(), input.getY(), null);
        }
        g2d.dispose();
        return canvas;
    }

}
