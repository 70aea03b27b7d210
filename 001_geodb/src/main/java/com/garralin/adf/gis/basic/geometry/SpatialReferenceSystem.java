/*
 * Immutable SRID, WKT and proj4 triple; its type and equality are worked out from whichever of
 * these is present.
 */
package com.garralin.adf.gis.basic.geometry;

import java.util.Objects;

/**
 * 空间参考（srid + wkt + proj4）
 */
class SpatialReferenceSystem implements ISpatialReferenceSystem {

    private final int srid;
    private final String wkt;
    private final String proj4;

    SpatialReferenceSystem(int srid, String wkt, String proj4) {
        this.srid = srid;
        this.wkt = wkt;
        this.proj4 = proj4;
    }

    @Override
    public int getSrid() {
        return srid;
    }

    @Override
    public String getWkt() {
        return wkt;
    }

    @Override
    public String exportToProj4() {
        return proj4;
    }

    @Override
    public SpatialReferenceSystemType getType() {
        String text = wkt == null ? "" : wkt.trim().toUpperCase();
        // Geographic is checked first, so +proj=longlat +datum=WGS84 is Geographic, while
        // +proj=utm +zone=50 falls through to Projected. The WKT tests ignore case and leading
        // spaces; the proj4 tests do not.
        if (text.startsWith("GEOGCS") || text.startsWith("GEOGCRS") || (proj4 != null && proj4.contains("+proj=longlat"))) {
            return SpatialReferenceSystemType.Geographic;
        }
        if (text.startsWith("PROJCS") || text.startsWith("PROJCRS") || (proj4 != null && proj4.contains("+proj="))) {
            return SpatialReferenceSystemType.Projected;
        }
        return SpatialReferenceSystemType.Unknown;
    }

    @Override
    public boolean equalsSpatialReferenceSystem(ISpatialReferenceSystem other) {
        if (other == null) {
            return false;
        }
        // Two positive SRIDs decide on their own. Otherwise the WKT text is compared exactly, or
        // proj4 when neither side has WKT, so SRID 4326 against SRID 0 with the same WKT still
        // matches.
        if (srid > 0 && other.getSrid() > 0) {
            return srid == other.getSrid();
        }
        if (wkt == null && other.getWkt() == null) {
            return Objects.equals(proj4, other.exportToProj4());
        }
        return Objects.equals(wkt, other.getWkt());
    }
}
