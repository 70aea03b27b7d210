/*
 * JPA entity for tb_biz_data_distribute carrying a task's name, state, time, user and result
 * columns. Unlike most entities in this package, its id is a database identity Long, and two
 * String arrays are transient and never persisted.
 */
package com.garralin.ns.onemap.domain.datacenter;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_data_distribute")
public class DataDistribute {
    /**
     * IDENTITY makes the database assign the value on insert, so id is null until the row is
     * inserted and cannot be used as a reference before then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "f_id")
    private Long id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_taskid")
    private String taskId;
    @Column(name = "f_sjtqzt")
    private Integer sjtqzt;
    /**
     * jsuser and jsuserName are not columns: they are dropped on save and are null after loading
     * unless code fills them. Nothing keeps the two arrays the same length.
     */
    @Transient
    private String[] jsuser;
    @Transient
    private String[] jsuserName;
    @Column(name = "f_sjlx")
    private String sjlx;
    @Column(name = "f_sjtqmodel")
    private String sjtqmodel;
    @Column(name = "f_tasktype")
    private String taskType;
    @Column(name = "f_state")
    private Integer state;
    @Column(name = "f_endtime")
    private Date endTime;
    @Column(name = "f_sjxzzt")
    private Integer sjxzzt;
    @Column(name = "f_sjxzusers")
    private String sjxzusers;
    @Column(name = "f_sjxzsjs")
    private String sjxzsjs;
    @Column(name = "f_starttime")
    private Date startTime;
    @Column(name = "f_result")
    private String result;
    @Column(name = "f_sjtqdw")
    private String sjtqdw;
    @Column(name = "f_isonline")
    private Integer isOnline;
    @Column(name = "f_userid")
    private Long userId;
    @Column(name = "f_username")
    private String username;
}
