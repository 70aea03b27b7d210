/*
 * Maps one row of table tb_geo_jfb to a MyBatis-Plus entity, with Lombok generating accessors,
 * equals and hashCode. Each row holds map sheet numbers and a name, two sets of min/max bounds
 * (l/b and x/y), area, frame, scale and import time.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("tb_geo_jfb")
public class GeoJfb implements Serializable {

    @TableId(value="fid")
    private Integer fid;

    @TableField("objectid_1")
    private Long objectid1;

    @TableField("objectid")
    private Long objectid;

    @TableField("newmapno")
    private String newmapno;

    @TableField("mapname")
    private String mapname;

    @TableField("oldmapno")
    private String oldmapno;

    @TableField("minl")
    private Double minl;

    @TableField("minb")
    private Double minb;

    @TableField("maxl")
    private Double maxl;

    @TableField("maxb")
    private Double maxb;

    @TableField("minx")
    private Double minx;

    @TableField("miny")
    private Double miny;

    @TableField("maxx")
    private Double maxx;

    @TableField("maxy")
    private Double maxy;

    @TableField("area")
    private Double area;

    @TableField("f_frame")
    private String frame;

    /**
     * Jackson writes and parses this date as "yyyy-MM-dd HH:mm:ss" text in GMT+8, not as a numeric
     * timestamp.
     */
    @TableField("f_importtime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date importtime;

    @TableField("f_scale")
    private String scale;

    /**
     * Marked as not a column so the serialization constant never enters generated SQL.
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;

}
