/*
 * Holds the filter for counting warnings by region: an area code, a lower-level switch, and a
 * start/end time window. All four are plain strings set and read through accessors.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 区域预警SEO
 */
@ApiModel("获取区域预警数量SEO")
public class AreaWarningHandleCountSeo {
    @ApiModelProperty("行政区划")
    private String areaCode;

    /**
     * This is a String, not a Boolean, so callers must agree on the exact text that turns the
     * switch on; the class itself does not interpret it.
     */
    @ApiModelProperty("是否获取下级区域数据 如 areaCode=14 时获取所有市1401 时获取所有区县 否则获取对应区域的数据")
    private String isLowerLevel;
    /**
     * Both ends of the window are text in the annotated pattern; nothing here checks that start
     * precedes end or that either is present.
     */
    @ApiModelProperty("预警开始时间")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private String warningStartTime;
    @ApiModelProperty("预警结束时间")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private String warningEndTime;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getIsLowerLevel() {
        return isLowerLevel;
    }

    public void setIsLowerLevel(String isLowerLevel) {
        this.isLowerLevel = isLowerLevel;
    }

    public String getWarningStartTime() {
        return warningStartTime;
    }

    public void setWarningStartTime(String warningStartTime) {
        this.warningStartTime = warningStartTime;
    }

    public String getWarningEndTime() {
        return warningEndTime;
    }

    public void setWarningEndTime(String warningEndTime) {
        this.warningEndTime = warningEndTime;
    }
}
