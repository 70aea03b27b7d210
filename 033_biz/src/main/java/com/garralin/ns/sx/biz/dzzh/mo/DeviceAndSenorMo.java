/*
 * Bundles one device's data stream, device, project and sensor records with a raw JSON string, in
 * a plain holder with getters and setters and no logic of its own. The JSONField annotations tell
 * fastjson to read and write the four nested records under the keys dataStreamInfo, deviceInfo,
 * projectInfo and sensorInfo, not under their Java field names.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;

@ApiModel("设备传感器Mo")
public class DeviceAndSenorMo {
    @JSONField(name = "dataStreamInfo")
    private DataStreamInfoMo dataStreamInfoMo;
    @JSONField(name = "deviceInfo")
    private DeviceInfoMo deviceInfoMo;
    @JSONField(name = "projectInfo")
    private ProjectInfoMo projectInfoMo;
    @JSONField(name = "sensorInfo")
    private SensorInfoMo sensorInfoMo;

    /**
     * Kept beside the nested records, but nothing here fills it or checks it against them, so
     * callers set it themselves. It has no JSONField annotation, so its JSON key is jsonData.
     */
    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public DataStreamInfoMo getDataStreamInfoMo() {
        return dataStreamInfoMo;
    }

    public void setDataStreamInfoMo(DataStreamInfoMo dataStreamInfoMo) {
        this.dataStreamInfoMo = dataStreamInfoMo;
    }

    public DeviceInfoMo getDeviceInfoMo() {
        return deviceInfoMo;
    }

    public void setDeviceInfoMo(DeviceInfoMo deviceInfoMo) {
        this.deviceInfoMo = deviceInfoMo;
    }

    public ProjectInfoMo getProjectInfoMo() {
        return projectInfoMo;
    }

    public void setProjectInfoMo(ProjectInfoMo projectInfoMo) {
        this.projectInfoMo = projectInfoMo;
    }

    public SensorInfoMo getSensorInfoMo() {
        return sensorInfoMo;
    }

    public void setSensorInfoMo(SensorInfoMo sensorInfoMo) {
        this.sensorInfoMo = sensorInfoMo;
    }
}
