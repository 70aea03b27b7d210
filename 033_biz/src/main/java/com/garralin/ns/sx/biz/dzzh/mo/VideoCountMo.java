/*
 * Holds a camera count summary: the total, the online and offline counts, and an online rate. Each
 * value is stored exactly as set, and any field never set reads null. Nothing here computes the
 * rate or checks that online plus offline equals the total.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "地灾探头")
public class VideoCountMo {

    @ApiModelProperty(value = "总数")
    private Integer totalCount;

    @ApiModelProperty(value = "在线数")
    private Integer onlineCount;


    @ApiModelProperty(value = "离线数")
    private Integer offLineCount;


    /**
     * Whether this is a fraction or a percentage is not fixed here: 8 online of 10 could be given
     * as 0.8 or as 80.0.
     */
    @ApiModelProperty(value = "在线率")
    private Double onlineRate;

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(Integer onlineCount) {
        this.onlineCount = onlineCount;
    }

    public Integer getOffLineCount() {
        return offLineCount;
    }

    public void setOffLineCount(Integer offLineCount) {
        this.offLineCount = offLineCount;
    }

    public Double getOnlineRate() {
        return onlineRate;
    }

    public void setOnlineRate(Double onlineRate) {
        this.onlineRate = onlineRate;
    }
}
