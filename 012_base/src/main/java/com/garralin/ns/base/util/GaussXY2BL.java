/*
 * Converts Gauss-Krüger plane coordinates back to longitude and latitude. It first picks the
 * ellipsoid's semi-major axis and flattening for the chosen datum, then reads the zone from the
 * millions part of x. The footpoint latitude comes from a series in the meridian arc, and series
 * in the scaled easting give the latitude correction and the longitude offset from the zone's
 * central meridian.
 */
package com.garralin.ns.base.util;

/**
 * 高斯-克吕格投影坐标反算经纬度（x 为带带号的横坐标，y 为纵坐标）
 */
public class GaussXY2BL {

    public static final int Beijing54 = 0;
    public static final int Xian80 = 1;
    public static final int CGCS2000 = 2;

    /**
     * @param x        横坐标（东向，前两位为带号）
     * @param y        纵坐标（北向）
     * @param datum    Beijing54 / Xian80 / CGCS2000
     * @param zoneWide 分带宽度：3 或 6
     * @return {经度, 纬度}（度）
     */
    public static double[] GaussToBL(double x, double y, int datum, int zoneWide) {
        double a;
        double f;
        // Any datum value other than 0 or 1 falls through to the CGCS2000 ellipsoid.
        if (datum == Beijing54) {
            a = 6378245.0;
            f = 1 / 298.3;
        } else if (datum == Xian80) {
            a = 6378140.0;
            f = 1 / 298.257;
        } else {
            a = 6378137.0;
            f = 1 / 298.257222101;
        }
        // The zone is the integer part of x divided by one million, so x = 39448800 gives zone 39.
        int zone = (int) (x / 1000000.0);
        // For 6° zones the central meridian is 6n−3, and any other width is treated as 3° with
        // central meridian 3n. Zone 39 with 3° zones gives 117°.
        double lon0 = zoneWide == 6 ? zone * 6 - 3 : zone * 3;
        double e2 = 2 * f - f * f;
        double ep2 = e2 / (1 - e2);
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        // Removes the zone prefix and the 500 km false easting: 39448800 − 39000000 − 500000 =
        // −51200 m, which lies west of the central meridian.
        double xe = x - zone * 1000000.0 - 500000.0;
        double mu = y / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double fp = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double c1 = ep2 * Math.pow(Math.cos(fp), 2);
        double t1 = Math.pow(Math.tan(fp), 2);
        double n1 = a / Math.sqrt(1 - e2 * Math.pow(Math.sin(fp), 2));
        double r1 = a * (1 - e2) / Math.pow(1 - e2 * Math.pow(Math.sin(fp), 2), 1.5);
        double d = xe / n1;
        double lat = fp - (n1 * Math.tan(fp) / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / Math.cos(fp);
        // The result is in degrees; for the example above, about 116.4° east near latitude 39.9°.
        return new double[]{lon0 + Math.toDegrees(lon), Math.toDegrees(lat)};
    }
}
