/*
 * Holds one project's attributes and its blocks as a serializable bean, with Lombok @Data
 * generating accessors, equals, hashCode and toString. blocksCount and blocks are separate fields
 * that nothing here keeps in step, and xmAttributes starts as an empty HashMap so extra fields can
 * be put without a null check.
 */
package com.garralin.ns.geoserver3.dto.file2wkt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 项目信息DTO（序列化的对象）
 */
@Data
public class XmxxDTO implements Serializable {
    /** 项目编号 */
    private String xm_guid;

    /** 项目名称 */
    private String xmmc;

    /** 行政区代码 */
    private String xzqdm;

    /** 行政区名称 */
    private String xzqmc;

    /** 项目类别 */
    private String xmlb;

    /** 项目总投资 */
    private Double xmtze;

    /** 开发用途 */
    private String kfyt;

    /** 项目总面积 */
    private Double xmzmj;

    /** 基本农田面积 */
    private Double jbntmj;

    /** 农用地面积 */
    private Double nydmj;

    /** 耕地面积 */
    private Double gdmj;

    /** 园地面积 */
    private Double ydmj;

    /** 林地面积 */
    private Double ldmj;

    /** 养殖水面面积 */
    private Double yzsmmj;

    /** 其他农用地面积 */
    private Double qtnydmj;

    /**
     * A boxed Double, like the other areas, so it stays null rather than 0 when unset.
     */
    private Double ktzdlmj;

    /** 建设用地面积 */
    private Double jsydmj;

    /** 未利用地面积 */
    private Double wlydmj;

    /**
     * Also nullable; no sum or range is checked against the other areas.
     */
    private Double wthmj;

    /**
     * Kept as free text; no allowed values are enforced here.
     */
    private String sfzjggxm;

    private String sffzgzxczsdxm;

    /**
     * Same as the two fields above: unvalidated text.
     */
    private String sfjsydzbtzxm;

    /** 备注 */
    private String bz;

    /** 地块数量 */
    private Integer blocksCount;

    /** 项目地块 */
    private List<XmBlockDTO> blocks;

    /** 项目的其他字段 */
    private Map<String, Object> xmAttributes = new HashMap<>();
}
