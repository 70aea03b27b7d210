/*
 * Holds one sensor's record as loose fields: its several identifiers, the danger point and site it
 * belongs to, its type and model, the units and people responsible, its coordinates, and its
 * status and audit values. Each field has one getter and one setter that store and return the
 * value untouched, with no checks, defaults or derived values. Nothing here keeps related fields,
 * such as codes and names, in step. Every field is a reference type, so anything never set reads
 * back as null. The @ApiModel label is what Swagger shows for this type in the API documentation.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;

import java.util.Date;

@ApiModel(value = "传感器Mo")
public class SensorInfoMo {
    /**
     * Record key, kept apart from sensorId and sensorPublicId; no code here links or compares the
     * three.
     */
    private String id;
    /**
     * 传感器编号
     */
    private String sensorPublicId;
    /**
     * 中心编号（对应数据库sens_position的mac）
     */
    private String deviceId;
    /**
     * 传感器ID（唯一性标志）
     */
    private String sensorId;
    /**
     * 传感器内编号
     */
    private String sensorInnerId;

    /**
     * 地灾编号
     */
    private String dangerPointCode;
    /**
     * 工点/工区
     */
    private String siteId;
    /**
     * 传感器类型(对应字典表id) 表sx_sensor_type
     */
    private String sensorType;

    /**
     * Free text; it is not checked against sensorType or any list.
     */
    private String sensorModel;

    /**
     * Flags are stored as String rather than boolean, so any text is accepted, an unset flag is
     * null rather than false, and a check must compare strings.
     */
    private String isWarning;

    private String isMaintenance;

    /**
     * 巡视维护里程，车辆定位
     */
    private String position;

    /**
     * Set independently of manufactureId, so the text and the id can disagree.
     */
    private String manufactureText;

    /**
     * 施工单位Id
     */
    private String contractorId;
    /**
     * 维护人Id
     */
    private String maintainerId;
    /**
     * 制造商
     */
    private String manufactureId;

    /**
     * Stored and returned like the unit ids around it; nothing links it to contractorId or
     * blockProjectId.
     */
    private String builderId;
    /**
     * 设计单位Id
     */
    private String blockProjectId;
    /**
     * 所属单位
     */
    private String responsible;
    /**
     * 维护人电话
     */
    private String phone;
    /**
     * 经度（所属工点位置）
     */
    private Double lon;
    /**
     * 纬度
     */
    private Double lat;
    /**
     * 高程
     */
    private Double evaluation;

    /**
     * Kept separate from sensorType; neither is checked against the other.
     */
    private String sensorCategory;

    /**
     * Plain code string; no lookup confirms that a sensor with this code exists.
     */
    private String parentSensorCode;
    /**
     * 视频监控编号
     */
    private String videoSensorCode;

    /**
     * A mutable java.util.Date held by reference: the getter and setter pass the same object, so a
     * caller who later changes it also changes this record.
     */
    private Date createTime;

    private String createBy;

    private String description;

    /**
     * Integer, so null (never set) stays distinct from any status number.
     */
    private Integer onlineStatus;
    /**
     * Set separately from dangerPointCode; nothing here keeps the name matching the code.
     */
    private String dangerPointName;
    /**
     * 外网人控
     */
    private String wxrk;
    /**
     * 外网抄册
     */
    private String wxcc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSensorPublicId() {
        return sensorPublicId;
    }

    public void setSensorPublicId(String sensorPublicId) {
        this.sensorPublicId = sensorPublicId;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The uniqueness in the field's doc is not enforced here; the setter accepts any value,
     * including null or one already used by another object.
     */
    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorInnerId() {
        return sensorInnerId;
    }

    public void setSensorInnerId(String sensorInnerId) {
        this.sensorInnerId = sensorInnerId;
    }

    public String getDangerPointCode() {
        return dangerPointCode;
    }

    public void setDangerPointCode(String dangerPointCode) {
        this.dangerPointCode = dangerPointCode;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getSensorModel() {
        return sensorModel;
    }

    public void setSensorModel(String sensorModel) {
        this.sensorModel = sensorModel;
    }

    public String getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(String isWarning) {
        this.isWarning = isWarning;
    }

    public String getIsMaintenance() {
        return isMaintenance;
    }

    public void setIsMaintenance(String isMaintenance) {
        this.isMaintenance = isMaintenance;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getManufactureText() {
        return manufactureText;
    }

    public void setManufactureText(String manufactureText) {
        this.manufactureText = manufactureText;
    }

    public String getContractorId() {
        return contractorId;
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId;
    }

    public String getMaintainerId() {
        return maintainerId;
    }

    public void setMaintainerId(String maintainerId) {
        this.maintainerId = maintainerId;
    }

    public String getManufactureId() {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public String getBuilderId() {
        return builderId;
    }

    public void setBuilderId(String builderId) {
        this.builderId = builderId;
    }

    public String getBlockProjectId() {
        return blockProjectId;
    }

    public void setBlockProjectId(String blockProjectId) {
        this.blockProjectId = blockProjectId;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the boxed value; assigning it to a primitive double when it is unset throws
     * NullPointerException.
     */
    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Same unboxing rule as lon and lat: a null elevation cannot be read into a double.
     */
    public Double getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Double evaluation) {
        this.evaluation = evaluation;
    }

    public String getSensorCategory() {
        return sensorCategory;
    }

    public void setSensorCategory(String sensorCategory) {
        this.sensorCategory = sensorCategory;
    }

    public String getParentSensorCode() {
        return parentSensorCode;
    }

    public void setParentSensorCode(String parentSensorCode) {
        this.parentSensorCode = parentSensorCode;
    }

    public String getVideoSensorCode() {
        return videoSensorCode;
    }

    public void setVideoSensorCode(String videoSensorCode) {
        this.videoSensorCode = videoSensorCode;
    }

    /**
     * Hands out the held Date itself, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compare with equals against a known value rather than unboxing, since unboxing a null status
     * throws.
     */
    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getDangerPointName() {
        return dangerPointName;
    }

    public void setDangerPointName(String dangerPointName) {
        this.dangerPointName = dangerPointName;
    }

    public String getWxrk() {
        return wxrk;
    }

    public void setWxrk(String wxrk) {
        this.wxrk = wxrk;
    }

    /**
     * wxrk and wxcc are plain strings passed through unchanged; empty and null are both kept as
     * given.
     */
    public String getWxcc() {
        return wxcc;
    }

    public void setWxcc(String wxcc) {
        this.wxcc = wxcc;
    }
}
