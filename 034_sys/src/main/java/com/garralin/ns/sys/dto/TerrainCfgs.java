package com.garralin.ns.sys.dto;

import com.garralin.ns.sys.domain.mapconfig.TerrainType;

import java.util.List;

import lombok.Data;

/**
 * The terrain types with the global terrain setting.
 */
@Data
public class TerrainCfgs {

    private TerrainCfgSetting cfg;

    private List<TerrainType> terrainTypes;
}
