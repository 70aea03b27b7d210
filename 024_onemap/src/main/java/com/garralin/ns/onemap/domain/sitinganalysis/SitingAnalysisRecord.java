/*
 * Stores one siting analysis as a JPA row in tb_biz_siting_analysisrecord. Lombok generates its
 * accessors, equals and hashCode, constructors and builder, and its item list is carried in memory
 * only.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "tb_biz_siting_analysisrecord")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SitingAnalysisRecord implements Serializable {

    @Transient
    private static final long serialVersionUID = -2297541021985186845L;

    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_analysisfeatureclassid")
    private String analysisFeatureclassId;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_projectname")
    private String projectName;

    @Column(name = "f_projectunit")
    private String projectUnit;

    /**
     * Boxed, so either area bound can be stored as null.
     */
    @Column(name = "f_minarea")
    private Double  minArea;

    @Column(name = "f_maxarea")
    private Double  maxArea;

    @Column(name = "f_ydlx")
    private String ydlx;

    @Column(name = "f_usedlayerids")
    private String usedLayerIds;

    /**
     * Java transient keeps this list out of the table and out of Java serialization, and
     * JsonIgnore keeps it out of JSON, so it must be filled after loading.
     */
    @JsonIgnore
    private transient List<SitingAnalysisItem> analysisItemList;
}
