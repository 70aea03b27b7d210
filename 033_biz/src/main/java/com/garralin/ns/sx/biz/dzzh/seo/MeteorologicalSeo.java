/*
 * Carries the query for weather warnings: an id, a warning number, a region, and four independent
 * switches for grades 1 to 4.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("获取气象信息SEO")
public class MeteorologicalSeo {
    @ApiModelProperty("接口使用id")
    private String id;
    /**
     * A boxed Integer, so it can be left null, unlike the text id above.
     */
    @ApiModelProperty(value = "预警编号")
    private Integer no;

    @ApiModelProperty(value = "查询行政区ID")
    private String regionId;

    /**
     * Each grade switch is a Boolean object with three states: true, false, and null for not
     * given. A consumer that unboxes one without a null check throws a NullPointerException.
     */
    @ApiModelProperty(value = "获取1级")
    private Boolean grade1;

    @ApiModelProperty(value = "获取2级")
    private Boolean grade2;

    @ApiModelProperty(value = "获取3级")
    private Boolean grade3;

    @ApiModelProperty(value = "获取4级")
    private Boolean grade4;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public Boolean getGrade1() {
        return grade1;
    }

    public void setGrade1(Boolean grade1) {
        this.grade1 = grade1;
    }

    public Boolean getGrade2() {
        return grade2;
    }

    public void setGrade2(Boolean grade2) {
        this.grade2 = grade2;
    }

    public Boolean getGrade3() {
        return grade3;
    }

    public void setGrade3(Boolean grade3) {
        this.grade3 = grade3;
    }

    public Boolean getGrade4() {
        return grade4;
    }

    public void setGrade4(Boolean grade4) {
        this.grade4 = grade4;
    }
}
