/*
 * Describes a map shape by a type string and its corner coordinates as nested lists of Double.
 * MeteorologicalMo holds it as its geometry.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("地图信息mo")
public class GeometryMo {
    @ApiModelProperty("类型")
    private String type;

    @ApiModelProperty("坐标（经纬度）拐点集合")
    private List<List<List<Double>>> coordinates;

    /**
     * Sits one level shallower than coordinates, as a single list of points. The two lists are set
     * separately and never checked against each other.
     */
    @ApiModelProperty("坐标（经纬度）拐点集合Data")
    private List<List<Double>> coordinatesData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<List<List<Double>>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<List<List<Double>>> coordinates) {
        this.coordinates = coordinates;
    }

    public List<List<Double>> getCoordinatesData() {
        return coordinatesData;
    }

    public void setCoordinatesData(List<List<Double>> coordinatesData) {
        this.coordinatesData = coordinatesData;
    }
}
