/*
 * Holds the search filters for hidden points: area code, point number, name and type. Each is
 * optional and stays null when not set.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("隐患点SearchSeo")
public class HiddenPointSeo {

    @ApiModelProperty("行政区代码")
    private String areaCode;
    @ApiModelProperty("隐患点编号")
    private String hiddenPoint;
    @ApiModelProperty("隐患点名称")
    private String hiddenPointName;
    /**
     * Type is an Integer while the point number is a String, so the same digits must be given in
     * different forms, for example 3 for the type but "3" for the number.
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
