/*
 * Maps one row of the met_record table, which describes a weather monitoring station. A row holds
 * the station's codes, its administrative location from province down to village, coordinates,
 * contact phone, type, grade and update time, plus several columns kept under their short column
 * names. Every column is a String, so no number or date conversion happens in this class. It is a
 * plain MyBatis-Plus entity with bean accessors and no behaviour of its own.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * The class is Serializable without a declared serialVersionUID, so Java derives the version from
 * the class shape. Adding, removing or retyping a field changes that version and breaks older
 * serialized copies.
 */
@ApiModel("气象记录信息")
@TableName("met_record")
public class MetRecord implements Serializable {

    /**
     * 气象设备编码
     */
    @TableId(value = "met_id", type = IdType.ASSIGN_UUID)
    private String metid;
    /**
     * 气象设备编号
     */
    @TableField("met_code")
    private String metcode;
    /**
     * 乡镇
     */
    @TableField("met_town")
    private String mettown;
    /**
     * 城市
     */
    @TableField("met_city")
    private String metcity;
    /**
     * Each column is named explicitly because the Java fields drop the underscores; without the
     * annotation, MyBatis-Plus would map metxqdj to a column named metxqdj rather than met_xqdj.
     */
    @TableField("met_xqdj")
    private String metxqdj;
    @TableField("met_monitor")
    private String metmonitor;
    /**
     * 纬度
     */
    @TableField("latitude")
    private String latitude;
    /**
     * 经度
     */
    @TableField("longitude")
    private String longitude;
    /**
     * 类型
     */
    @TableField("met_type")
    private String mettype;
    @TableField("met_wxrk")
    private String metwxrk;
    /**
     * 省份
     */
    @TableField("met_province")
    private String metprovince;
    /**
     * 联系电话
     */
    @TableField("met_phone")
    private String metphone;
    @TableField("met_wxcc")
    private String metwxcc;
    /**
     * 等级
     */
    @TableField("met_grade")
    private String metgrade;
    /**
     * 气象监测站名
     */
    @TableField("met_name")
    private String metname;
    /**
     * 位置描述
     */
    @TableField("met_location")
    private String metlocation;
    @TableField("met_wxhs")
    private String metwxhs;
    @TableField("met_gmdj")
    private String metgmdj;
    /**
     * 所在村
     */
    @TableField("met_village")
    private String metvillage;
    /**
     * 更新时间
     */
    @TableField("met_uptime")
    private String metuptime;

    /**
     * metid uses IdType.ASSIGN_UUID, so MyBatis-Plus fills it on insert when it is null, and a new
     * record can be saved without setting it.
     */
    public String getMetid() {
        return metid;
    }

    public void setMetid(String metid) {
        this.metid = metid;
    }

    public String getMetcode() {
        return metcode;
    }

    public void setMetcode(String metcode) {
        this.metcode = metcode;
    }

    public String getMettown() {
        return mettown;
    }

    public void setMettown(String mettown) {
        this.mettown = mettown;
    }

    public String getMetcity() {
        return metcity;
    }

    public void setMetcity(String metcity) {
        this.metcity = metcity;
    }

    public String getMetxqdj() {
        return metxqdj;
    }

    public void setMetxqdj(String metxqdj) {
        this.metxqdj = metxqdj;
    }

    public String getMetmonitor() {
        return metmonitor;
    }

    public void setMetmonitor(String metmonitor) {
        this.metmonitor = metmonitor;
    }

    /**
     * Latitude and longitude are text, so callers must parse them before any distance or map
     * calculation; an empty or malformed string fails only at that point.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMettype() {
        return mettype;
    }

    public void setMettype(String mettype) {
        this.mettype = mettype;
    }

    public String getMetwxrk() {
        return metwxrk;
    }

    public void setMetwxrk(String metwxrk) {
        this.metwxrk = metwxrk;
    }

    public String getMetprovince() {
        return metprovince;
    }

    public void setMetprovince(String metprovince) {
        this.metprovince = metprovince;
    }

    /**
     * The phone number is held exactly as stored, with no format check.
     */
    public String getMetphone() {
        return metphone;
    }

    public void setMetphone(String metphone) {
        this.metphone = metphone;
    }

    public String getMetwxcc() {
        return metwxcc;
    }

    public void setMetwxcc(String metwxcc) {
        this.metwxcc = metwxcc;
    }

    public String getMetgrade() {
        return metgrade;
    }

    public void setMetgrade(String metgrade) {
        this.metgrade = metgrade;
    }

    public String getMetname() {
        return metname;
    }

    public void setMetname(String metname) {
        this.metname = metname;
    }

    public String getMetlocation() {
        return metlocation;
    }

    public void setMetlocation(String metlocation) {
        this.metlocation = metlocation;
    }

    public String getMetwxhs() {
        return metwxhs;
    }

    public void setMetwxhs(String metwxhs) {
        this.metwxhs = metwxhs;
    }

    public String getMetgmdj() {
        return metgmdj;
    }

    public void setMetgmdj(String metgmdj) {
        this.metgmdj = metgmdj;
    }

    public String getMetvillage() {
        return metvillage;
    }

    public void setMetvillage(String metvillage) {
        this.metvillage = metvillage;
    }

    /**
     * The update time is a string, so comparing two records' times in Java compares text, which
     * follows time order only if every value uses the same fixed-width format.
     */
    public String getMetuptime() {
        return metuptime;
    }

    public void setMetuptime(String metuptime) {
        this.metuptime = metuptime;
    }
}
