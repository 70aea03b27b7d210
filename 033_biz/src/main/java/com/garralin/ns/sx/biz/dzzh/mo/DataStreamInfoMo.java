/*
 * Carries one data stream record linking a sensor's uid and original id, an rtu id and key, a data
 * row id and a stream number, with a creation time. It is a plain holder: each field has a getter
 * and a setter, and no value is checked or derived.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import java.util.Date;

public class DataStreamInfoMo {
    /**
     * Has no annotation or generator, so it stays null until setId is called.
     */
    private String id;
    /**
     * 传感器uid
     */
    private String sensorDeepUid;
    /**
     * 传感器id（传感器原始id）
     */
    private String sensorInnerId;
    /**
     * rtuId
     */
    private String rtuId;
    /**
     * rtuKey
     */
    private String rtuKey;
    /**
     * 对应数据表数据id
     */
    private String dataId;
    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 数据流编号
     */
    private String dataStreamNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSensorDeepUid() {
        return sensorDeepUid;
    }

    public void setSensorDeepUid(String sensorDeepUid) {
        this.sensorDeepUid = sensorDeepUid;
    }

    public String getSensorInnerId() {
        return sensorInnerId;
    }

    public void setSensorInnerId(String sensorInnerId) {
        this.sensorInnerId = sensorInnerId;
    }

    public String getRtuId() {
        return rtuId;
    }

    public void setRtuId(String rtuId) {
        this.rtuId = rtuId;
    }

    public String getRtuKey() {
        return rtuKey;
    }

    public void setRtuKey(String rtuKey) {
        this.rtuKey = rtuKey;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it, for example through
     * setTime, also changes this record's createTime.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that Date show up
     * here.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDataStreamNo() {
        return dataStreamNo;
    }

    public void setDataStreamNo(String dataStreamNo) {
        this.dataStreamNo = dataStreamNo;
    }
}
