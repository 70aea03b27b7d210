/*
 * JPA entity for tb_biz_plan_analysis_pdf_img pairing an analyzeId and a code with an img String.
 * Unlike OneMapCatalogImage, which stores raw bytes, the image here is a String column, so any
 * binary content must be turned into text by callers.
 */
package com.garralin.ns.onemap.domain.plananalysis;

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
@Table(name = "tb_biz_plan_analysis_pdf_img")
public class PlanAnalysisPdfImg {
    @Id
    @GenericGenerator(name = "tb_biz_plan_analysis_pdf_img_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_plan_analysis_pdf_img_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_analyzeid")
    private String analyzeId;
    @Column(name = "f_code")
    private String code;
    @Column(name = "f_img")
    private String img;
}
