/*
 * Holds one cloud query's record as plain strings and numbers, with a hand-written getter and
 * setter for each of its ten fields and no checks, so any value, null included, is stored and
 * returned as is; nothing here parses the coordinate or geometry text.
 */
package com.garralin.ns.smart.znts.dto;

public class CloudQueryDTO {
    protected String unionnames;

    public String getUnionnames() {
        return unionnames;
    }

    public void setUnionnames(String unionnames) {
        this.unionnames = unionnames;
    }

    public String getQuerytime() {
        return querytime;
    }

    public void setQuerytime(String querytime) {
        this.querytime = querytime;
    }

    public String getF_requestid() {
        return f_requestid;
    }

    public void setF_requestid(String f_requestid) {
        this.f_requestid = f_requestid;
    }

    protected String querytime;

    protected String f_requestid;
    /**
     * Unlike the protected fields, which subclasses and same-package classes can read directly,
     * this one is reachable outside the class only through its accessor.
     */
    private String f_cloudruleid;
    protected Integer unionstates;
    protected String lon;
    protected String lat;
    protected String wkt;
    protected String f_id;
    /**
     * mj is a String here but a Double in CloudQueryParamDTO, so copying between them needs a
     * conversion.
     */
    protected String mj;

    public Integer getUnionstates() {
        return unionstates;
    }

    public void setUnionstates(Integer unionstates) {
        this.unionstates = unionstates;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public String getF_cloudruleid() {
        return f_cloudruleid;
    }

    public void setF_cloudruleid(String f_cloudruleid) {
        this.f_cloudruleid = f_cloudruleid;
    }
}
