/*
 * Maps one row of tb_biz_siting_factor, holding a factor's name, a feature class id as a string,
 * and its filter, value-domain, order, field and tag columns. The feature class object itself is
 * not stored, so gdbFeatureClass holds it only after calling code sets it.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;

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

/**
 * 选址因子实体类
 */
@Entity
@Table(name = "tb_biz_siting_factor")
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class FactorItem implements Serializable {
    @Transient
    private static final long serialVersionUID = -2239826788742535337L;
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_siting_factor_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_siting_factor_id")
    private String id;

    @Column(name = "f_factorname")
    private String factorName;

    /**
     * Holds the feature class reference as a plain string, and JPA does not join it to
     * gdbFeatureClass, which stays null after a load.
     */
    @Column(name = "f_featureclassid")
    private String featureclassId;

    @Column(name = "f_prefilter")
    private String preFilter;

    @Column(name = "f_valuedomain")
    private String valueDomain;

    @Column(name = "f_order")
    private Integer order;

    @Column(name = "f_field")
    private String field;

    @Column(name = "f_tag")
    private String tag;

    /**
     * 数据库中对应表数据
     */
    @Transient
    private GdbFeatureClass gdbFeatureClass;
}
