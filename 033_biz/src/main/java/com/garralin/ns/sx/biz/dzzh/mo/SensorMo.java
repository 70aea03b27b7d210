/*
 * Holds one row of a sensor list: the area, the hidden danger point, the center device the sensor
 * reports through, the sensor itself, a contact person and coordinates. It is a plain holder. Each
 * getter returns exactly what its setter stored, and no field is filled, validated or derived
 * here. Reference-typed fields read null until set, so both the Integer status flags and the
 * Double coordinates can be null.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "传感器列表实体类")
public class SensorMo {
    /**
     * 区县
     */
    private String areaCode;
    /**
     * 市
     */
    private String city;
    /**
     * 区
     */
    private String county;
    /**
     * 隐患点位
     */
    private String hiddenPoint;
    /**
     * 隐患点名称
     */
    private String hiddenName;
    /**
     * 是否撤销(1 已撤销)
     */
    private String isHiddenCancel;
    /**
     * 中心编号（对应数据库sens_position的mac）
     */
    private String deviceId;
    /**
     * 中心：启用；未启用
     */
    private String isEnable;
    /**
     * 中心：在线；离线
     */
    private Integer isDeviceOnline;
    /**
     * 传感器：在线；离线
     */
    private Integer isSensorOnline;
    /**
     * 传感器：维护中；未维护
     */
    private Integer isSensorMaintenance;
    /**
     * 设备厂商
     */
    private String deviceManufacture;
    /**
     * 巡检人
     */
    private String departPerson;
    /**
     * 巡检人电话
     */
    private String departPersonPhone;
    /**
     * 传感器ID（唯一性标志）
     */
    private String sensorId;
    /**
     * 传感器类型(对应字典表id) 表sx_sensor_type
     */
    private String sensorType;
    /**
     * 传感器内编号
     */
    private String sensorInnerId;
    /**
     * 传感器编号
     */
    private String sensorPublicId;

    /**
     * 传感器坐标：经度
     */
    private Double sensorLon;
    /**
     * 传感器坐标：纬度
     */
    private Double sensorLat;
    /**
     * 传感器坐标：海拔
     */
    private Double elevation;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * hiddenPoint and hiddenName are set separately, so nothing keeps a name matched to its point.
     */
    public String getHiddenPoint() {
        return hiddenPoint;
    }

    public void setHiddenPoint(String hiddenPoint) {
        this.hiddenPoint = hiddenPoint;
    }

    public String getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(String hiddenName) {
        this.hiddenName = hiddenName;
    }

    public String getIsHiddenCancel() {
        return isHiddenCancel;
    }

    /**
     * The cancellation flag is text, and its doc marks cancelled with 1, so test with
     * "1".equals(...), which also copes with null.
     */
    public void setIsHiddenCancel(String isHiddenCancel) {
        this.isHiddenCancel = isHiddenCancel;
    }

    /**
     * deviceId is a String here, as in SensorInfoMo, with the same documented meaning.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The enabled state is a String while the online flags below are Integer, so each needs its
     * own kind of comparison.
     */
    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Returns the boxed flag; unboxing it to int throws NullPointerException when it is unset.
     */
    public Integer getIsDeviceOnline() {
        return isDeviceOnline;
    }

    public void setIsDeviceOnline(Integer isDeviceOnline) {
        this.isDeviceOnline = isDeviceOnline;
    }

    /**
     * The sensor's online state is kept apart from the center's; nothing here derives one from the
     * other.
     */
    public Integer getIsSensorOnline() {
        return isSensorOnline;
    }

    public void setIsSensorOnline(Integer isSensorOnline) {
        this.isSensorOnline = isSensorOnline;
    }

    /**
     * The maintenance flag is stored as given; no rule here ties it to the online flags.
     */
    public Integer getIsSensorMaintenance() {
        return isSensorMaintenance;
    }

    public void setIsSensorMaintenance(Integer isSensorMaintenance) {
        this.isSensorMaintenance = isSensorMaintenance;
    }

    public String getDeviceManufacture() {
        return deviceManufacture;
    }

    public void setDeviceManufacture(String deviceManufacture) {
        this.deviceManufacture = deviceManufacture;
    }

    public String getDepartPerson() {
        return departPerson;
    }

    public void setDepartPerson(String departPerson) {
        this.departPerson = departPerson;
    }

    /**
     * Free text with no format check.
     */
    public String getDepartPersonPhone() {
        return departPersonPhone;
    }

    public void setDepartPersonPhone(String departPersonPhone) {
        this.departPersonPhone = departPersonPhone;
    }

    /**
     * Accepts any value; the uniqueness in its doc is not enforced by this class.
     */
    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getSensorInnerId() {
        return sensorInnerId;
    }

    public void setSensorInnerId(String sensorInnerId) {
        this.sensorInnerId = sensorInnerId;
    }

    public String getSensorPublicId() {
        return sensorPublicId;
    }

    public void setSensorPublicId(String sensorPublicId) {
        this.sensorPublicId = sensorPublicId;
    }

    /**
     * Coordinates are boxed Doubles, so a null longitude or latitude must be checked before any
     * arithmetic.
     */
    public Double getSensorLon() {
        return sensorLon;
    }

    public void setSensorLon(Double sensorLon) {
        this.sensorLon = sensorLon;
    }

    public Double getSensorLat() {
        return sensorLat;
    }

    public void setSensorLat(Double sensorLat) {
        this.sensorLat = sensorLat;
    }

    /**
     * Elevation is read and written like the coordinates and follows the same null rule.
     */
    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }
}
