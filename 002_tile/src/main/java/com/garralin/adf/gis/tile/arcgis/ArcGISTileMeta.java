/*
 * Holds ArcGIS cache metadata on top of TileMeta: compression quality, antialiasing, storage
 * layout, bundle packet size and tile origin, with defaults. Lombok generates the accessors, and
 * equals and hashCode include the parent fields. copyFrom copies the base fields first, then the
 * ArcGIS fields and a normalised data format only when the source is itself ArcGISTileMeta.
 */
package com.garralin.adf.gis.tile.arcgis;

import com.garralin.adf.gis.tile.TileMeta;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ArcGISTileMeta extends TileMeta {

    /**
     * These are the storage-mode strings carried by the ArcGISTileStorageFormat constants.
     */
    public static final String StorageModeExploded = "esriMapCacheStorageModeExploded";
    public static final String StorageModeCompact = "esriMapCacheStorageModeCompact";
    public static final String StorageModeCompactV2 = "esriMapCacheStorageModeCompactV2";

    /**
     * 压缩质量
     */
    private Integer compressionQuality = 0;

    /**
     * 抗锯齿，默认设置为true
     */
    private Boolean antialiasing = true;

    /**
     * 瓦片存储格式，默认Exploded
     */
    private ArcGISTileStorageFormat storageFormat = ArcGISTileStorageFormat.Exploded;

    /**
     * 包大小，默认128
     */
    private Integer packetSize = 128;

    /**
     * 瓦片原点位置，默认为左上角
     */
    private String tileOriginPosition = "LeftTop";

    @Override
    public void copyFrom(TileMeta tileMeta) {
        super.copyFrom(tileMeta);

        // A plain TileMeta source leaves the ArcGIS fields at their defaults and keeps the data
        // format copied by super.
        if (tileMeta instanceof ArcGISTileMeta) {
            ArcGISTileMeta metaEx = (ArcGISTileMeta) tileMeta;
            this.compressionQuality = metaEx.compressionQuality;
            this.antialiasing = metaEx.antialiasing;
            this.storageFormat = metaEx.storageFormat;
            this.packetSize = metaEx.packetSize;
            this.tileOriginPosition = metaEx.tileOriginPosition;

            // Normalises the format. "webp" gives WEBP, any value containing the upper-case "PNG"
            // (such as "PNG8") gives PNG, and "jpeg" or "JPG" give JPG. Everything else becomes
            // MIXED.
            String strFormat = "MIXED";
            if ("WEBP".equalsIgnoreCase(tileMeta.getDataFormat()))
                strFormat = "WEBP";
            else if (tileMeta.getDataFormat().contains("PNG"))
                strFormat = "PNG";
            else if ("JPG".equalsIgnoreCase(tileMeta.getDataFormat())
                    || "JPEG".equalsIgnoreCase(tileMeta.getDataFormat()))
                strFormat = "JPG";
            this.dataFormat = strFormat;
        }
    }
}
