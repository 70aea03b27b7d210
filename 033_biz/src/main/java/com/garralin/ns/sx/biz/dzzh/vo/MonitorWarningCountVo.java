/*
 * Holds four warning counts by colour, red, orange, yellow and blue, each a primitive long.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("监测预警数量")
public class MonitorWarningCountVo {

    /**
     * Unset counts read as 0, and no total across colours is kept.
     */
    @ApiModelProperty("红色预警")
    private long redCount;

    @ApiModelProperty("橙色预警")
    private long orangeCount;

    @ApiModelProperty("黄色预警")
    private long yellowCount;

    @ApiModelProperty("蓝色预警")
    private long blueCount;

    public long getRedCount() {
        return redCount;
    }

    public void setRedCount(long redCount) {
        this.redCount = redCount;
    }

    public long getOrangeCount() {
        return orangeCount;
    }

    public void setOrangeCount(long orangeCount) {
        this.orangeCount = orangeCount;
    }

    public long getYellowCount() {
        return yellowCount;
    }

    public void setYellowCount(long yellowCount) {
        this.yellowCount = yellowCount;
    }

    public long getBlueCount() {
        return blueCount;
    }

    public void setBlueCount(long blueCount) {
        this.blueCount = blueCount;
    }
}
