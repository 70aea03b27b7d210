package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * The global terrain setting, stored as JSON in the system config under this class's simple name.
 */
@Data
public class TerrainCfgSetting {

    /** 地形夸张参数 */
    private Double terrainExaggeration;
}
