/*
 * JPA entity mapping one row of tb_biz_plan_layerinfo, each persisted field to an f_-prefixed
 * column. The string id comes from the configured generator class on insert.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_plan_layerinfo")
public class PlanAnalysisLayerInfo implements Serializable {

    /**
     * Keeps the serialized form stable across recompiles; static fields are never mapped to
     * columns.
     */
    @Transient
    private static final long serialVersionUID = 3348142079462890369L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_plan_layerinfo_id", strategy="com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_plan_layerinfo_id")
    private String id;

    @Column(name = "f_layertypeid")
    private String layerTypeId;

    @Column(name = "f_year")
    private Integer year;

    @Column(name = "f_layername")
    private String layerName;

    @Column(name = "f_datasourceid")
    private String datasourceId;

    @Column(name = "f_srid")
    private Integer srid;

    @Column(name = "f_keyfieldname")
    private String keyFieldName;

    @Column(name = "f_shapefieldname")
    private String shapeFieldName;

    @Column(name = "f_areafieldname")
    private String areaFieldName;

    @Column(name = "f_areaunittype")
    private Integer areaUnitType;

    @Column(name = "f_showfieldname")
    private String showFieldName;

    @Column(name = "f_showfieldaliasname")
    private String showFieldAliasName;

    @Column(name = "f_geometrytype")
    private Integer geometryType;

    /**
     * Not persisted: Hibernate leaves it null after loading, and only datasourceId is stored.
     */
    @Transient
    private MyDataSource myDataSource;

    /**
     * Not persisted either; only layerTypeId is stored, so this object must be set in memory.
     */
    @Transient
    private PlanAnalysisLayerType planAnalysisLayerType;
}
