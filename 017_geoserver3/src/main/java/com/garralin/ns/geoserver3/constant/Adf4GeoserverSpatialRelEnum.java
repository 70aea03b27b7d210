/*
 * Maps a spatial-relation mode to a second name: each constant holds a value, a mapped name and a
 * description. The static lookup resolves the input by constant name and returns the mapped name.
 * Any input that matches no constant comes back unchanged, and Within and Overlaps map to the text
 * NotSupport.
 */
package com.garralin.ns.geoserver3.constant;

/**
 * @classname Adf4GeoserverSpatialRelEnum
 * @description adf相交模式 转 gps相交模式
 */

public enum Adf4GeoserverSpatialRelEnum {
    Intersects("Intersects", "SpatialRelIntersects", "相交"),
    Contains("Contains", "SpatialRelContains", "包含"),
    Within("Within", "NotSupport", "包含于"),
    Overlaps("Overlaps", "NotSupport", "重叠");

    public String value;
    /**
     * This public field is separate from Enum.name(), which still returns the constant's
     * identifier.
     */
    public String name;
    public String description;

    Adf4GeoserverSpatialRelEnum(String value, String name, String description) {
        this.value = value;
        this.name = name;
        this.description = description;
    }


    /**
     * valueOf matches constant names exactly and is case-sensitive: "Intersects" gives
     * "SpatialRelIntersects", while "intersects" is caught and returned as given. A null argument
     * makes valueOf throw NullPointerException, which the catch does not handle.
     */
    public static String getGeoserverSpatialRelEnum(String spatialRel) {
        Adf4GeoserverSpatialRelEnum spatialRelEnum;
        try {
            spatialRelEnum = Adf4GeoserverSpatialRelEnum.valueOf(spatialRel);
        } catch (IllegalArgumentException e) {
            // unknown mode: pass it through unchanged
            spatialRelEnum = null;
        }
        if (spatialRelEnum != null) {
            return spatialRelEnum.name;
        }
        return spatialRel;
    }
}
