/*
 * JPA entity for table tb_biz_analysiscatalog_solution, a link row pairing a solution id with an
 * analysis id. Both ids are held as plain String columns with no mapped relationship, and Lombok
 * supplies accessors, a builder and constructors.
 */
package com.garralin.ns.onemap.domain.analysis;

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

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tb_biz_analysiscatalog_solution")
public class AnalSolution2Catalog implements Serializable {

    @Transient
    private static final long serialVersionUID = -53514331902524704L;

    /**
     * The key is produced by the generator class named above when the row is first persisted, so
     * new instances should leave id null.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_analysiscatalog_solution_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysiscatalog_solution_id")
    private String id;

    /**
     * Both ids are stored as raw strings; nothing here checks that the referenced rows exist.
     */
    @Column(name = "f_solutionid")
    private String solutionid;

    @Column(name = "f_analysisid")
    private String analysisid;


}
