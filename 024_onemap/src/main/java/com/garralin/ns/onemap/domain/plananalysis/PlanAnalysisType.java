/*
 * JPA entity for tb_biz_plan_analysistype with an Integer rule and String prefilter, ytfldm and
 * layerTypeId columns. rule is stored as a plain number; PlanRuleType.getValue gives the numbers 0
 * to 3, but no converter ties the two, so reading rule back as an enum is left to callers.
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
@Table(name = "tb_biz_plan_analysistype")
public class PlanAnalysisType {
    @Id
    @GenericGenerator(name = "tb_biz_plan_analysistype_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_plan_analysistype_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_rule")
    private Integer rule;
    @Column(name = "f_prefilter")
    private String prefilter;
    @Column(name = "f_ytfldm")
    private String ytfldm;
    @Column(name = "f_layertypeid")
    private String layerTypeId;
}
