/*
 * JPA entity that links a solution id to a user and a department in tb_biz_analsolution_user, with
 * a generated string id. solutionid is a plain string column with no JPA association, so loading a
 * row does not fetch the solution.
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
@Table(name = "tb_biz_analsolution_user")
public class AnalSolution2User {
    @Id
    @GenericGenerator(name = "tb_biz_analsolution_user_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analsolution_user_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_department")
    private String department;
    @Column(name = "f_solutionid")
    private String solutionid;
    @Column(name = "f_user")
    private String user;
}
