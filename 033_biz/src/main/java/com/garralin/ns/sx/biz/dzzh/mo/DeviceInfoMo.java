/*
 * Holds one monitoring device's record: where it sits (area code, city, county, coordinates,
 * position), which project tiers and hidden-danger point it belongs to, the units tied to it, its
 * connection details, and its enable, online and mirror flags. It is a mutable bean with a getter
 * and setter per field and no checks, so any mix of values can be stored, nulls included.
 * DeviceAndSenorMo carries it under the JSON key deviceInfo. Its own fields have no JSON
 * annotations, so each field's Java name is its key.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;

import java.util.Date;

/**
 * 设备信息
 */
@ApiModel("设备信息mo")
public class DeviceInfoMo {
    //行政区代码
    private String areaCode;
    //市
    private String city;
    //区县
    private String county;
    //标段项目编号
    private String blockProjectId;
    //一级项目
    private String firstProject;
    //二级项目
    private String secondProject;
    //标段项目
    private String blockProject;
    //ID-主键
    private String id;
    //隐患点
    private String hiddenPoint;
    //隐患点名称
    private String hiddenName;
    //设备ID
    private String deviceId;
    //设备名称
    private String deviceName;
    //设备SN
    private String deviceSN;
    //位置
    private String position;
    //本地组网
    private Integer localNetwork;
    //通信方式
    private String communicationMode;
    //厂商ID
    private String manufactureId;
    //厂商
    private String manufacture;
    //经度
    private Double lon;
    //RTU ID
    private String rtuId;
    //纬度
    private Double lat;
    //建设单位
    private String jsDw;
    //建设单位ID
    private String jsDwId;
    //属地管理单位
    private String ywDw;
    //属地管理单位ID
    private String ywDwId;
    //施工单位ID
    private String cjDwId;
    //施工单位
    private String cjDw;
    //物联网卡号
    private String lotCardNumber;
    //设备协议
    private String deviceProtocol;
    //设备参数类型
    private String deviceParamType;
    //是否启用
    private Integer isEnable;
    //是否在线
    private Integer isOnline;
    //是否镜像设备
    private Integer isMirrorDevice;
    //归属设备id
    private Integer parentDeviceCode;
    //评价
    private Double evaluation;
    //当前监测时间
    private Date monitorTime;
    //描述
    private String description;

    /**
     * The area code is stored apart from city and county, and nothing links them, so a caller that
     * changes one must update the others itself.
     */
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
     * The project fields reuse ProjectInfoMo's names firstProject, secondProject, blockProject and
     * blockProjectId. This class has no ids for the first two tiers, so a copy between the two
     * types moves only the names and the block id.
     */
    public String getBlockProjectId() {
        return blockProjectId;
    }

    public void setBlockProjectId(String blockProjectId) {
        this.blockProjectId = blockProjectId;
    }

    public String getFirstProject() {
        return firstProject;
    }

    public void setFirstProject(String firstProject) {
        this.firstProject = firstProject;
    }

    public String getSecondProject() {
        return secondProject;
    }

    public void setSecondProject(String secondProject) {
        this.secondProject = secondProject;
    }

    public String getBlockProject() {
        return blockProject;
    }

    public void setBlockProject(String blockProject) {
        this.blockProject = blockProject;
    }

    /**
     * Kept apart from deviceId and deviceSN, and the code keeps no rule linking the three.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * A boxed Integer, like the other flags below, so null stands for a value never set. Unboxing
     * a null into an int throws NullPointerException.
     */
    public Integer getLocalNetwork() {
        return localNetwork;
    }

    public void setLocalNetwork(Integer localNetwork) {
        this.localNetwork = localNetwork;
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    public void setCommunicationMode(String communicationMode) {
        this.communicationMode = communicationMode;
    }

    public String getManufactureId() {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    /**
     * Longitude and latitude are boxed Doubles with no range check, so null, or values outside
     * -180..180 and -90..90, pass through as given.
     */
    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public String getRtuId() {
        return rtuId;
    }

    public void setRtuId(String rtuId) {
        this.rtuId = rtuId;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Each unit is a name and id pair set by separate setters, so nothing keeps a name matching
     * its id. The same holds for ywDw and cjDw.
     */
    public String getJsDw() {
        return jsDw;
    }

    public void setJsDw(String jsDw) {
        this.jsDw = jsDw;
    }

    public String getJsDwId() {
        return jsDwId;
    }

    public void setJsDwId(String jsDwId) {
        this.jsDwId = jsDwId;
    }

    public String getYwDw() {
        return ywDw;
    }

    public void setYwDw(String ywDw) {
        this.ywDw = ywDw;
    }

    public String getYwDwId() {
        return ywDwId;
    }

    public void setYwDwId(String ywDwId) {
        this.ywDwId = ywDwId;
    }

    public String getCjDwId() {
        return cjDwId;
    }

    public void setCjDwId(String cjDwId) {
        this.cjDwId = cjDwId;
    }

    public String getCjDw() {
        return cjDw;
    }

    public void setCjDw(String cjDw) {
        this.cjDw = cjDw;
    }

    public String getLotCardNumber() {
        return lotCardNumber;
    }

    public void setLotCardNumber(String lotCardNumber) {
        this.lotCardNumber = lotCardNumber;
    }

    public String getDeviceProtocol() {
        return deviceProtocol;
    }

    public void setDeviceProtocol(String deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    public String getDeviceParamType() {
        return deviceParamType;
    }

    public void setDeviceParamType(String deviceParamType) {
        this.deviceParamType = deviceParamType;
    }

    /**
     * Returns null when unset. To test the flag, compare it with a value rather than unbox it; the
     * same applies to isOnline and isMirrorDevice.
     */
    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    public Integer getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Integer isOnline) {
        this.isOnline = isOnline;
    }

    public Integer getIsMirrorDevice() {
        return isMirrorDevice;
    }

    public void setIsMirrorDevice(Integer isMirrorDevice) {
        this.isMirrorDevice = isMirrorDevice;
    }

    /**
     * Held as an Integer while deviceId is a String, so matching a device to its parent needs a
     * conversion between the two types.
     */
    public Integer getParentDeviceCode() {
        return parentDeviceCode;
    }

    public void setParentDeviceCode(Integer parentDeviceCode) {
        this.parentDeviceCode = parentDeviceCode;
    }

    /**
     * Stored as given, with no scale or range enforced here.
     */
    public Double getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Double evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * Returns the stored Date object itself, so a change made through the result also changes this
     * record, and setMonitorTime likewise keeps the caller's instance. Unlike cancelTime in
     * HiddenPointMo, this field has no JSONField format, so its JSON form follows the serializer's
     * Date settings.
     */
    public Date getMonitorTime() {
        return monitorTime;
    }

    public void setMonitorTime(Date monitorTime) {
        this.monitorTime = monitorTime;
    }

    /**
     * Free text with no length limit here.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
