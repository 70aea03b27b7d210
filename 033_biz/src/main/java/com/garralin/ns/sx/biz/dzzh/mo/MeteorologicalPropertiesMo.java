/*
 * Holds the attributes of one weather warning area: the region's name and id, the warning grade
 * and the area's size.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("气象PropertiesMo")
public class MeteorologicalPropertiesMo {
    @ApiModelProperty("行政区名称")
    private String region;
    @ApiModelProperty("行政区 ID")
    private String regionid;
    /**
     * Stored as given, so nothing limits it to the four grades 1 to 4 listed in the annotation,
     * and null means unset.
     */
    @ApiModelProperty("预警等级，1(红色)，2（橙色），3（黄色），4（蓝色）")
    private Integer alarmgrade;
    /**
     * An Integer, so the area can be at most 2147483647 square metres.
     */
    @ApiModelProperty("预警区域面积，单位：平方米")
    private Integer alarmarea;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionid() {
        return regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public Integer getAlarmgrade() {
        return alarmgrade;
    }

    public void setAlarmgrade(Integer alarmgrade) {
        this.alarmgrade = alarmgrade;
    }

    public Integer getAlarmarea() {
        return alarmarea;
    }

    public void setAlarmarea(Integer alarmarea) {
        this.alarmarea = alarmarea;
    }
}
