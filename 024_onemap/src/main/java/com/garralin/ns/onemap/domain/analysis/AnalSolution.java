/*
 * JPA entity for tb_biz_anal_solution, holding only an id and a name. The id string is produced by
 * the custom generator class named in the annotation, not by the database.
 */
package com.garralin.ns.onemap.domain.analysis;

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
@Table(name = "tb_biz_anal_solution")
public class AnalSolution {
    @Id
    @GenericGenerator(name = "tb_biz_anal_solution_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_anal_solution_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    /**
     * Transient and not persisted; it stays null until code fills it.
     */
    @Transient
    private List<AnalysisCatalog> children;
}
