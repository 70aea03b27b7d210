/*
 * JPA entity for tb_biz_analysis_catalog_layer: one year and version entry under a parent pid,
 * with an isDefault flag and an id from the custom string generator. isDefault is an Integer, so
 * it can be null or any number; this class enforces no values.
 */
package com.garralin.ns.onemap.domain.analysis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_analysis_catalog_layer")
public class AnalysisCatalogLayer {
    @Id
    @GenericGenerator(name = "tb_biz_analysis_catalog_layer_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysis_catalog_layer_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_year")
    private String year;
    @Column(name = "f_version")
    private String version;
    @Column(name = "f_isdefault")
    private Integer isDefault;
}
