package com.garralin.ns.proxy.utils.gauss;

import com.garralin.ns.proxy.utils.cesium.dto.CesiumCartesian2;

/**
 * 自定义高斯-克吕格投影切片方案
 *
 * 默认中央经线 117°E，东偏 500000 米，坐标单位为米。
 */
public class GaussKrugerTilingScheme {

    private final double originX;
    private final double originY;
    private final double[] resolutions;
    private final int tileSize;
    private final double centralMeridian;
    private final double falseEasting;

    /**
     * @param originX     切片原点X（米）
     * @param originY     切片原点Y（米）
     * @param resolutions 各级分辨率（米/像素）
     * @param tileSize    单个切片像素大小
     */
    public GaussKrugerTilingScheme(double originX, double originY, double[] resolutions, int tileSize) {
        // The defaults of a 117 degree central meridian and a 500000 m false easting sit in one
        // place, so change them here for all callers of this constructor.
        this(originX, originY, resolutions, tileSize, 117.0, 500000.0);
    }

    /**
     * @param originX        切片原点X（米）
     * @param originY        切片原点Y（米）
     * @param resolutions    各级分辨率（米/像素）
     * @param tileSize       单个切片像素大小
     * @param centralMeridian 中央经线（度）
     * @param falseEasting   东偏（米）
     */
    public GaussKrugerTilingScheme(double originX, double originY, double[] resolutions, int tileSize,
                                    double centralMeridian, double falseEasting) {
        this.originX = originX;
        this.originY = originY;
        // The caller's array is kept, not copied, so changing it later changes the resolution of
        // every level.
        this.resolutions = resolutions;
        this.tileSize = tileSize;
        // centralMeridian and falseEasting are only read by the getters. The tile math below works
        // only in projected metres.
        this.centralMeridian = centralMeridian;
        this.falseEasting = falseEasting;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getCentralMeridian() {
        return centralMeridian;
    }

    public double getFalseEasting() {
        return falseEasting;
    }

    /**
     * 根据 tileCol, tileRow, level 计算切片矩形边界
     *
     * @param tileCol 切片列号
     * @param tileRow 切片行号
     * @param level   缩放层级（从0开始）
     * @return [minEasting, minNorthing, maxEasting, maxNorthing]（米）
     */
    public double[] tileToRect(int tileCol, int tileRow, int level) {
        // A level outside resolutions throws ArrayIndexOutOfBoundsException.
        double res = resolutions[level];
        double tilePixelSize = res * tileSize;  // 切片在投影坐标系中的尺寸（米）

        // Columns grow east and rows grow south from the top-left origin. With res 10 and tileSize
        // 256, a tile is 2560 m wide, so col 2, row 1 spans X from originX+5120 to originX+7680
        // and Y from originY-5120 to originY-2560.
        double minX = originX + tileCol * tilePixelSize;
        double maxX = minX + tilePixelSize;
        double maxY = originY - tileRow * tilePixelSize;
        double minY = maxY - tilePixelSize;

        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * 投影坐标转切片行列号
     *
     * @param x     投影X（米，东距）
     * @param y     投影Y（米，北距）
     * @param level 缩放层级
     * @return (tileCol, tileRow)
     */
    public CesiumCartesian2 pointToTileXY(double x, double y, int level) {
        double res = resolutions[level];
        double tilePixelSize = res * tileSize;
        // floor keeps points west or north of the origin at negative indices rather than rounding
        // them toward zero. A point on a shared edge falls in the east or south tile, which
        // matches tileToRect.
        int col = (int) Math.floor((x - originX) / tilePixelSize);
        int row = (int) Math.floor((originY - y) / tilePixelSize);
        return new CesiumCartesian2(col, row);
    }

    /**
     * 计算两个矩形的交集
     *
     * @param a [minX, minY, maxX, maxY]
     * @param b [minX, minY, maxX, maxY]
     * @return 交集矩形，不相交返回 null
     */
    public static double[] intersection(double[] a, double[] b) {
        double minX = Math.max(a[0], b[0]);
        double minY = Math.max(a[1], b[1]);
        double maxX = Math.min(a[2], b[2]);
        double maxY = Math.min(a[3], b[3]);
        // Rectangles that only touch along an edge or at a corner have zero area and count as
        // disjoint.
        if (maxX <= minX || maxY <= minY) {
            return null; // 不相交
        }
        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * 获取矩形宽度
     */
    public static double rectWidth(double[] rect) {
        return rect[2] - rect[0];
    }

    /**
     * 获取矩形高度
     */
    public static double rectHeight(double[] rect) {
        return rect[3] - rect[1];
    }
    
    /**
     * 获取指定层级的分辨率
     */
    public double getResolution(int level) {
        return resolutions[level];
    }
    
    /**
     * 获取瓦片大小
     */
    public int getTileSize() {
        return tileSize;
    }
}
