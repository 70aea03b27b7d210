/*
 * Adds parcel identity, name, usage, area and vertex count to the inherited WKT and coordinate
 * system. Attributes with no fixed field go into a string-keyed map.
 */
package com.garralin.ns.geoserver3.dto.file2wkt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 扩展属性
 */
@Data
public class XmBlockDTO extends BlockDTO implements Serializable {

    /**
     * 地块ID
     */
    private String dk_id;

    /**
     * 地块编号
     */
    private String dkbh;

    /**
     * 地块名称
     */
    private String dkmc;

    /**
     * 图斑编号
     */
    private String txtz;

    /**
     * 图幅号
     */
    private String tfh;

    /**
     * 地块用途
     */
    private String dkyt;

    /**
     * 地块面积
     */
    private Double dkmj;

    /**
     * 地块拐点
     */
    private int pointsCount;

    /**
     * Both Jackson and fastjson leave the rings out of JSON output. The attribute map below starts
     * empty, so callers can add to it without a null check.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private JSONArray rings;

    /**
     * 动态属性
     */
    private Map<String, Object> dkAttributes = new HashMap<>();

}
