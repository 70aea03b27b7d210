/*
 * Carries the number of rain warnings at each of four levels, red, orange, yellow and blue, for
 * API output.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("雨量预警数量")
public class RainWarningCountVo {

    /**
     * These long fields read 0 rather than null when never set, so a level with no warnings looks
     * the same as a level nobody filled in.
     */
    @ApiModelProperty(value = "红色预警")
    private long redCount;

    @ApiModelProperty(value = "橙色预警")
    private long orangeCount;

    @ApiModelProperty(value = "黄色预警")
    private long yellowCount;

    @ApiModelProperty(value = "蓝色预警")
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
