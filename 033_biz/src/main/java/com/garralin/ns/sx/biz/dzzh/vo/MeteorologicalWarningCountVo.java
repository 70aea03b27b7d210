/*
 * Holds warning counts for an API response: four counts by warning colour and five by handling
 * stage, each a long with a plain getter and setter.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("监测预警数量")
public class MeteorologicalWarningCountVo {

    /**
     * All counts are primitive longs, so any count never set reads as 0 rather than null.
     */
    @ApiModelProperty("红色预警")
    private long redCount;

    @ApiModelProperty("橙色预警")
    private long orangeCount;

    @ApiModelProperty("黄色预警")
    private long yellowCount;

    @ApiModelProperty("蓝色预警")
    private long blueCount;

    /**
     * The five stage counts sit beside the four colour counts; no total is computed and no sum
     * between the two groups is enforced here, so callers fill each one.
     */
    @ApiModelProperty("待处置")
    private long waitHandleCount;

    @ApiModelProperty("核查中")
    private long startCheckCount;

    @ApiModelProperty("待审核")
    private long waitAuditCount;

    /**
     * The field is auditCountReturn, so its accessors are getAuditCountReturn and
     * setAuditCountReturn, a different word order from the other count names.
     */
    @ApiModelProperty("审核退回")
    private long auditCountReturn;

    @ApiModelProperty("已核查")
    private long auditPassCount;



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

    public long getWaitHandleCount() {
        return waitHandleCount;
    }

    public void setWaitHandleCount(long waitHandleCount) {
        this.waitHandleCount = waitHandleCount;
    }

    public long getStartCheckCount() {
        return startCheckCount;
    }

    public void setStartCheckCount(long startCheckCount) {
        this.startCheckCount = startCheckCount;
    }

    public long getWaitAuditCount() {
        return waitAuditCount;
    }

    public void setWaitAuditCount(long waitAuditCount) {
        this.waitAuditCount = waitAuditCount;
    }

    public long getAuditPassCount() {
        return auditPassCount;
    }

    public void setAuditPassCount(long auditPassCount) {
        this.auditPassCount = auditPassCount;
    }

    public long getAuditCountReturn() {
        return auditCountReturn;
    }

    public void setAuditCountReturn(long auditCountReturn) {
        this.auditCountReturn = auditCountReturn;
    }
}
