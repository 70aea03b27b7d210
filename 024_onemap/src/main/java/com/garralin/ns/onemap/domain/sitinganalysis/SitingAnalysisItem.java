/*
 * Maps one row of tb_biz_siting_analysisitem, tying an analysis id to a factor id with a filter
 * type and filter text for that factor. The related FactorItem is held only in memory.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
 * 选址分析实体类
 */
@Entity
@Table(name = "tb_biz_siting_analysisitem")
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class SitingAnalysisItem implements Serializable {
    @Transient
    private static final long serialVersionUID = 8184836040820608428L;
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_siting_analysisitem_id",strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_siting_analysisitem_id")
    private String id;

    @Column(name = "f_analysisid")
    private String analysisId;

    @Column(name = "f_factorid")
    private String factorId;

    @Column(name = "f_filtertype")
    private Integer filterType;

    @Column(name = "f_filter")
    private String filter;

    /**
     * The transient modifier keeps factorItem out of the table and out of Java serialization, and
     * JsonIgnore drops it from JSON, so it is null after a load or round trip until code sets it
     * again.
     */
    @JsonIgnore
    private transient FactorItem factorItem;
}
