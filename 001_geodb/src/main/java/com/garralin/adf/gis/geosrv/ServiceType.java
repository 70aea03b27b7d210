package com.garralin.adf.gis.geosrv;

/**
 * Kind of a published geo service, stored by its ordinal value.
 */
public enum ServiceType {
    Unknown, WebMapService, VectorTileService, RasterTileService, Aggregation, POIService, DTileService,
    TerrainService, Annotation3dService, Tiles3dService;

    public static ServiceType getByValue(Integer value) {
        return value == null || value < 0 || value >= values().length ? Unknown : values()[value];
    }

    public String getDesc() {
        return name();
    }
}
