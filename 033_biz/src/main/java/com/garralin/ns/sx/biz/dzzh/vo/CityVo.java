/*
 * Carries only a city name.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import lombok.Data;

@Data
public class CityVo {
    private String name;
}
