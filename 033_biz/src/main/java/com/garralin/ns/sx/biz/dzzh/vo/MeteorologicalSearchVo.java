/*
 * Weather search input holding a region id and a region code.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import lombok.Data;

@Data
public class MeteorologicalSearchVo {
    private String regionId;
    private String regionCode;
}
