/*
 * JPA entity that pairs an analysis id with a role id in tb_biz_analysis_role, under a generated
 * string id. Both ids are plain string columns with no mapped association, and nothing here stops
 * the same pair from being stored twice.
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
@Table(name = "tb_biz_analysis_role")
public class AnalysisRole {
    @Id
    @GenericGenerator(name = "tb_biz_analysis_role_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysis_role_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_analyid")
    private String analyId;
    @Column(name = "f_roleid")
    private String roleId;
}
