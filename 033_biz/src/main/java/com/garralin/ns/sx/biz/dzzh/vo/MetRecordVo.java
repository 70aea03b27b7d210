/*
 * Holds one meteorological record as twenty String fields, each with a plain getter and setter and
 * no checks or conversion.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;

@ApiModel("气象数据")
public class MetRecordVo {


    /**
     * The fields carry no per-field annotations, so the API docs show only their names; the names
     * are used as they stand.
     */
    private String metid;

    private String metcode;

    private String mettown;

    private String metcity;

    private String metxqdj;

    private String metmonitor;

    /**
     * Unlike the Double coordinates in the other value objects, lat and lon here are Strings, so a
     * caller must parse them before any numeric use, and an empty or malformed value passes
     * through unchanged.
     */
    private String lat;

    private String lon;

    private String mettype;

    private String metwxrk;

    /**
     * The province, city, town, village and location fields are separate Strings with no relation
     * between them enforced here.
     */
    private String metprovince;

    /**
     * The phone value is stored exactly as given, with no format check.
     */
    private String metphone;

    private String metwxcc;

    /**
     * The grade and type are free Strings; their permitted values are not fixed in this class.
     */
    private String metgrade;

    private String metname;

    private String metlocation;

    private String metwxhs;

    private String metgmdj;

    private String metvillage;

    /**
     * The update time is a String, not a date type, so ordering or comparing records by it depends
     * on how callers format and parse it.
     */
    private String metuptime;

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

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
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

    public String getMetuptime() {
        return metuptime;
    }

    public void setMetuptime(String metuptime) {
        this.metuptime = metuptime;
    }
}
