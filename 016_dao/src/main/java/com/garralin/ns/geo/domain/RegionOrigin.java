/*
 * JPA entity for region_origin rows, holding name, code, parent code, bounding box, pinyin, head,
 * level, the f_isdirect flag and the boundary geometry. Unlike the other region entities, its id
 * is a Long that the database generates. Its single field constructor leaves both id and geometry
 * unset, so it can serve as a projection that skips the boundary.
 */
package com.garralin.ns.geo.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.locationtech.jts.geom.Geometry;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 行政区划原始数据（region_origin 表，带边界）；RegionOriginRepository 的构造表达式用到 11 个参数的构造方法，结果不带图形。
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "region_origin")
public class RegionOrigin implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY the database assigns the id on insert, so a new instance has a null id until
     * it is saved.
     */
    @Id
    @Column(name = "f_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_code")
    private String code;

    @Column(name = "f_pcode")
    private String pcode;

    @Column(name = "f_xmin")
    private Double xmin;

    @Column(name = "f_ymin")
    private Double ymin;

    @Column(name = "f_xmax")
    private Double xmax;

    @Column(name = "f_ymax")
    private Double ymax;

    @Column(name = "f_pinyin")
    private String pinyin;

    @Column(name = "f_head")
    private String head;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_isdirect")
    private Integer isDirect;

    /** 边界（PostGIS，SRID 4490），不随 JSON 输出 */
    @JsonIgnore
    @JSONField(serialize = false)
    @Column(name = "f_geometry")
    private Geometry geometry;

    /**
     * Takes every column except id and geometry, in the order name, code, pcode, box, pinyin,
     * head, level, isDirect; a query that calls it must pass its arguments in exactly this order.
     */
    public RegionOrigin(String name, String code, String pcode, Double xmin, Double ymin, Double xmax, Double ymax,
                        String pinyin, String head, Integer level, Integer isDirect) {
        this.name = name;
        this.code = code;
        this.pcode = pcode;
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
        this.pinyin = pinyin;
        this.head = head;
        this.level = level;
        this.isDirect = isDirect;
    }
}
