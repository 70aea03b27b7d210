/*
 * Maps one row of table sensor_sync to a MyBatis-Plus entity recording one sync entry: its UUID
 * key, an info text, start and end times and a data text. It carries no logic beyond getters and
 * setters.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(value = "设备不同步信息")
@TableName(value = "sensor_sync")
public class SensorSyncPo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes. The other entities here rely on a computed value instead.
     */
    private static final long serialVersionUID = 1712736483134L;
    /**
     * 同步唯一id
     */
    @TableId(value = "sync_id", type = IdType.ASSIGN_UUID)
    @ApiModelProperty("同步编号")
    private String syncId;

    /**
     * 同步信息
     */
    @TableField(value = "sync_info")
    @ApiModelProperty("同步信息")
    private String syncInfo;

    /**
     * 开始时间
     */
    @TableField(value = "time_create")
    @ApiModelProperty("开始时间")
    private Date timeCreate;

    /**
     * 结束时间
     */
    @TableField(value = "time_end")
    @ApiModelProperty("结束时间")
    private Date timeEnd;

    /**
     * 同步数据
     */
    @TableField(value = "sync_data")
    @ApiModelProperty("同步数据")
    private String syncData;

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public String getSyncInfo() {
        return syncInfo;
    }

    public void setSyncInfo(String syncInfo) {
        this.syncInfo = syncInfo;
    }

    /**
     * Returns the stored Date itself. Date is mutable, so calling setTime on the result also
     * changes this entity's timeCreate.
     */
    public Date getTimeCreate() {
        return timeCreate;
    }

    /**
     * Stores the given Date instance without copying it, so later changes the caller makes to that
     * object show up here.
     */
    public void setTimeCreate(Date timeCreate) {
        this.timeCreate = timeCreate;
    }

    public Date getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getSyncData() {
        return syncData;
    }

    public void setSyncData(String syncData) {
        this.syncData = syncData;
    }
}
