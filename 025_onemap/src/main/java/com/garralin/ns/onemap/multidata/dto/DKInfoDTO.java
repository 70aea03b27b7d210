/*
 * Carries one map frame request: the frame and its WKT geometry, a zoom level, an interval, the
 * output width and height, and the years to draw, both as a raw string and as a list of per-year
 * layer beans.
 */
package com.garralin.ns.onemap.multidata.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Jackson leaves out every field that is null when writing this bean, so an unset width or years
 * list is absent from the JSON rather than shown as null.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DKInfoDTO {
    //图框
    private  String boxx;
    //图框wkt
    private  String wkt;
    //间隔
    private  Integer interval;
    //层级
    private  Integer zoom;
    //宽度
    private  Integer width;
    //高度
    private  Integer height;
    //年度字符串
    private  String  yearsStr;
    //年度集合
    private List<YearLayerInfoDTO> years;
    public String getBoxx() {
        return boxx;
    }
    public void setBoxx(String boxx) {
        this.boxx = boxx;
    }
    public String getWkt() {
        return wkt;
    }
    public void setWkt(String wkt) {
        this.wkt = wkt;
    }
    public Integer getInterval() {
        return interval;
    }
    public void setInterval(Integer interval) {
        this.interval = interval;
    }
    public Integer getZoom() {
        return zoom;
    }
    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }
    public List<YearLayerInfoDTO> getYears() {
        return years;
    }
    public void setYears(List<YearLayerInfoDTO> years) {
        this.years = years;
    }
    public String getYearsStr() {
        return yearsStr;
    }
    public void setYearsStr(String yearsStr) {
        this.yearsStr = yearsStr;
    }
    public Integer getWidth() {
        return width;
    }
    public void setWidth(Integer width) {
        this.width = width;
    }
    public Integer getHeight() {
        return height;
    }
    public void setHeight(Integer height) {
        this.height = height;
    }
}
