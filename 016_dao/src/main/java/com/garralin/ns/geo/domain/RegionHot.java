/*
 * JPA entity for tb_cfg_region_hot rows, with the same columns as the administrative region
 * entity: name, code, parent code, level, bounding box, head and boundary. Constructors with 5, 9
 * and 10 arguments chain, so query projections can fill the plain fields without the geometry. The
 * children list and allName are not stored and are only filled in memory.
 */
package com.garralin.ns.geo.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.locationtech.jts.geom.Geometry;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 热点区域；RegionHotRepository 的构造表达式用到 5、9、10 个参数的构造方法，结果不带图形。
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tb_cfg_region_hot")
public class RegionHot implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Ids are strings produced by the named generator when none is set before insert.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_cfg_region_hot_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_region_hot_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_code")
    private String code;

    /**
     * Code of the parent hot region; tree links go through codes, not ids.
     */
    @Column(name = "f_pcode")
    private String pcode;

    @Column(name = "f_level")
    private Integer level;

    /**
     * Bounding box corners; all four stay null when the 5-argument constructor is used.
     */
    @Column(name = "f_xmin")
    private Double xmin;

    @Column(name = "f_ymin")
    private Double ymin;

    @Column(name = "f_xmax")
    private Double xmax;

    @Column(name = "f_ymax")
    private Double ymax;

    @Column(name = "f_head")
    private String head;

    /** 边界（PostGIS，SRID 4490），只经 queryShapeByCode 读出，不随 JSON 输出 */
    @JsonIgnore
    @JSONField(serialize = false)
    @Column(name = "f_shape")
    private Geometry shape;

    /**
     * Transient child list, left null unless a caller assembles it.
     */
    @Transient
    private List<RegionHot> childrens;

    @Transient
    private String allName;

    public RegionHot(String id, String name, String code, String pcode, Integer level) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.pcode = pcode;
        this.level = level;
    }

    /**
     * Calls the 5-argument constructor first, then fills in the box.
     */
    public RegionHot(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax) {
        this(id, name, code, pcode, level);
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    /**
     * Extends the 9-argument form with head; shape stays null in every constructor.
     */
    public RegionHot(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax, String head) {
        this(id, name, code, pcode, level, xmin, ymin, xmax, ymax);
        this.head = head;
    }
}
