/*
 * Holds optional filter fields for a hidden point search: area code, point number, point name and
 * point type.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("隐患点SearchVo")
public class HiddenPointSearchVo {

    /**
     * Each field is a reference type and stays null when not supplied; how a null filter is
     * treated is decided by the code that reads this object.
     */
    @ApiModelProperty("行政区代码")
    private String areaCode;

    @ApiModelProperty("隐患点编号")
    private String hiddenPoint;

    @ApiModelProperty("隐患点名称")
    private String hiddenPointName;

    /**
     * The type is an Integer here, while HiddenPointVo holds its type as a String, so values
     * moving between the two must be converted.
     */
    @ApiModelProperty("隐患点类型")
    private Integer hiddenPointType;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getHiddenPoint() {
        return hiddenPoint;
    }

    public void setHiddenPoint(String hiddenPoint) {
        this.hiddenPoint = hiddenPoint;
    }

    public String getHiddenPointName() {
        return hiddenPointName;
    }

    public void setHiddenPointName(String hiddenPointName) {
        this.hiddenPointName = hiddenPointName;
    }

    public Integer getHiddenPointType() {
        return hiddenPointType;
    }

    public void setHiddenPointType(Integer hiddenPointType) {
        this.hiddenPointType = hiddenPointType;
    }
}
