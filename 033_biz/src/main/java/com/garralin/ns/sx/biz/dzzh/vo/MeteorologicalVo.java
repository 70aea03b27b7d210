/*
 * Pairs a nested coordinate list with a list of meteorological property objects.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import com.garralin.ns.sx.biz.dzzh.mo.MeteorologicalPropertiesMo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("气象GeometryVo+气象PropertiesVo")
public class MeteorologicalVo {

    /**
     * Three nesting levels; the innermost List<Double> holds one point's numbers.
     */
    @ApiModelProperty("坐标（经纬度）拐点集合")
    private List<List<List<Double>>> coordinates;

    @ApiModelProperty("气象PropertiesMo")
    private List<MeteorologicalPropertiesMo> meteorologicalPropertiesMo;


}
