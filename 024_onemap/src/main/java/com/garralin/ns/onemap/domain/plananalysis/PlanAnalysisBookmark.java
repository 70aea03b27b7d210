/*
 * JPA entity for one saved plan-analysis result, kept in tb_biz_plan_bookmark. A row ties a user
 * to a project (number, name, position, land-use type), its geometry as WKT, its area, the related
 * layer ids and the stored result text. Lombok supplies the accessors, builder and both
 * constructors.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.format.annotation.DateTimeFormat;

//图表收藏
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name="tb_biz_plan_bookmark")
public class PlanAnalysisBookmark implements Serializable {
    @Transient
    private static final long serialVersionUID = 6517557885032587755L;

    /**
     * Hibernate fills the id from the snowflake string generator named here when the entity is
     * persisted, so new bookmarks are built without one.
     */
    @Id
    @Column(name="f_id")
    @GenericGenerator(name="tb_biz_plan_bookmark_id",strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_plan_bookmark_id")
    private String id;//收藏id（唯一）自动生成

    @Column(name="f_userid")
    @NotNull
    private String userId;//用户id

    @Column(name="f_xmbh")
    @NotNull
    private String xmbh;//项目编号

    @Column(name="f_xmmc")
    @NotNull
    private String xmmc;//项目名称

    @Column(name="f_xmwz")
    private String xmwz;//项目位置

    @Column(name="f_ydlx")
    @NotNull
    private String ydlx;//用地类型

    /**
     * Geometry is stored as WKT text in f_shape, not as a spatial column.
     */
    @Column(name="f_shape")
    @NotNull
    private String wkt;//项目位置wkt

    @Column(name="f_area")
    @NotNull
    private Double area;//项目面积

    @Column(name="f_layer")
    @NotNull
    private String layerIds;//关联图层id

    @Column(name="f_resultinfo")
    @NotNull
    private String resultInfo;//收藏数据结果

    /**
     * JSON and form binding both use day precision: JSON renders the date in GMT+8, so the time of
     * day is not shown.
     */
    @Column(name="f_createtime")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    @JsonFormat(pattern="yyyy-MM-dd", timezone = "GMT+8")
    private Date createTime;//创建时间
}
