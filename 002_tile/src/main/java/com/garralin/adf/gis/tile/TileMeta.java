/*
 * Describes a tile set: name, type defaulting to RasterTile, tiling schema, extent as four boxed
 * bounds, levels, update time and data format.
 */
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.TileSchema;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * 瓦片元数据
 */
@Data
public class TileMeta {
    private String name;
    private String aliasName;
    private TileType tileType = TileType.RasterTile;
    private TileSchema tileSchema;
    private Double xmin;
    private Double ymin;
    private Double xmax;
    private Double ymax;
    private List<Integer> levels;
    private Integer startLevel;
    private Integer endLevel;
    private Date updateTime;
    protected String dataFormat;

    /**
     * Shallow copy of every field declared here: levels and tileSchema end up shared with the
     * source object, fields a subclass adds are left alone, and a null argument throws
     * NullPointerException.
     */
    public void copyFrom(TileMeta tileMeta) {
        this.name = tileMeta.name;
        this.aliasName = tileMeta.aliasName;
        this.tileType = tileMeta.tileType;
        this.tileSchema = tileMeta.tileSchema;
        this.xmin = tileMeta.xmin;
        this.ymin = tileMeta.ymin;
        this.xmax = tileMeta.xmax;
        this.ymax = tileMeta.ymax;
        this.levels = tileMeta.levels;
        this.startLevel = tileMeta.startLevel;
        this.endLevel = tileMeta.endLevel;
        this.updateTime = tileMeta.updateTime;
        this.dataFormat = tileMeta.dataFormat;
    }
}
