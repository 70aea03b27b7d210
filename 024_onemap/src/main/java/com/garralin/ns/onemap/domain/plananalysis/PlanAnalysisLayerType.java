/*
 * JPA entity for tb_biz_plan_layertype: a named entry with an Integer order and a String parentId
 * of the same type as its generated id. The children list is transient, so it is never saved and
 * stays null after a query until code groups rows into it.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import java.util.List;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_plan_layertype")
public class PlanAnalysisLayerType {
    @Id
    @GenericGenerator(name = "tb_biz_plan_layertype_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_plan_layertype_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_order")
    private Integer order;
    @Column(name = "f_parentid")
    private String parentId;
    @Column(name = "f_name")
    private String name;
    @Transient
    private List<PlanAnalysisLayerType> children;
}
