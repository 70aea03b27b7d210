/*
 * JPA entity for one row of tb_biz_index_threshold: a threshold value for an index in a region,
 * with an optional time and an integer comparison code. The @NotNull constraints are enforced only
 * when Bean Validation runs, such as on persist.
 */
package com.garralin.ns.onemap.domain.monitorindex;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Hibernate writes only non-null columns on insert and only changed columns on update, so database
 * defaults survive for null fields.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@Table(name = "tb_biz_index_threshold")
public class MonitorIndexThreshold implements Serializable {
    @Transient
    private static final long serialVersionUID = 6532141683193419654L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_index_threshold_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_index_threshold_id")
    private String id;

    @Column(name = "f_indexid")
    @NotNull
    private String indexId;

    @Column(name = "f_time")
    private Integer time;

    @Column(name = "f_value")
    @NotNull
    private Double value;

    @Column(name = "f_regioncode")
    @NotNull
    private String regionCode;

    /**
     * Stored as a raw Integer, so validation accepts any non-null code.
     */
    @Column(name = "f_compare")
    @NotNull
    private Integer compareRule;
}
