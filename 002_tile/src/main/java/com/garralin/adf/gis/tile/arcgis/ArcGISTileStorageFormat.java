/*
 * Lists the three ArcGIS cache storage layouts, each holding its storage-mode string from
 * ArcGISTileMeta.
 */
package com.garralin.adf.gis.tile.arcgis;

public enum ArcGISTileStorageFormat {
    Exploded(ArcGISTileMeta.StorageModeExploded),
    Compact(ArcGISTileMeta.StorageModeCompact),
    CompactV2(ArcGISTileMeta.StorageModeCompactV2);

    public final String value;

    ArcGISTileStorageFormat(String value) {
        this.value = value;
    }

}
