/*
 * JPA entity for one row of table tb_biz_featureclass, recording a feature class's name, its data
 * source id, SRID, the names of its key, shape and area fields, and integer codes for area unit
 * and geometry type. Lombok generates the accessors, equals/hashCode, both constructors and the
 * builder.
 */
package com.garralin.ns.onemap.domain.datacenter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Table(name = "tb_biz_featureclass")
public class GdbFeatureClass implements Serializable {
    @Transient
    private static final long serialVersionUID = 6726390532930290998L;

    /**
     * Filled at persist time by the generator registered as tb_biz_featureclass_id, not by the
     * caller.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_featureclass_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_featureclass_id")
    private String id;

    @Column(name = "f_name")
    private String name;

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

    @Column(name = "f_geometrytype")
    private Integer geometryType;

    /**
     * Not mapped to a column, so JPA neither loads nor saves it and it stays null until code sets
     * it; Lombok's equals and hashCode still include it.
     */
    @Transient
    private MyDataSource myDataSource;
}
