/*
 * JPA entity for table tb_biz_serviceapply that records one user's application for a service: the
 * reason, creation and expiry times, state, review time, reviewer and message, region code and a
 * granted flag. Only the plain columns svrid and userId write the foreign keys. The service and
 * applyUser associations read those same columns and are joined into the same query.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.sys.domain.system.SimpleUser;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_serviceapply")
public class ServiceApply implements Serializable {
    @Transient
    private static final long serialVersionUID = -405197440845894783L;

    /**
     * This association only reads f_svrid, because insertable and updatable are false, so only
     * svrid writes that column. IGNORE leaves it null instead of throwing when no matching service
     * row exists.
     */
    @OneToOne
    @Fetch(FetchMode.JOIN)
    @JoinColumn(name = "f_svrid", insertable = false, updatable = false)
    @NotFound(action = NotFoundAction.IGNORE)
    private SimpleService service;

    /**
     * This follows the same pattern over f_userid, so change userId, not this field, to change the
     * applicant.
     */
    @OneToOne
    @Fetch(FetchMode.JOIN)
    @JoinColumn(name = "f_userid", insertable = false, updatable = false)
    @NotFound(action = NotFoundAction.IGNORE)
    private SimpleUser applyUser;

    @Id
    @Column(name="f_id")
    @GenericGenerator(
            name = "tb_biz_serviceapply_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator"
    )
    @GeneratedValue(generator = "tb_biz_serviceapply_id")
    private String id;

    @Column(name = "f_svrid")
    private String svrid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_reason")
    private String reason;

    /**
     * DateTimeFormat parses request parameters, and JsonFormat writes JSON in GMT+8, so an instant
     * of 00:30 UTC appears as 08:30:00.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_createtime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createtime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_expiretime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date expireTime;

    @Column(name = "f_userid")
    private String userId;

    @Column(name = "f_state")
    private Integer state;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_avaltime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date avalTime;

    @Column(name = "f_avaluserid")
    private String avalUserId;

    @Column(name = "f_avalmsg")
    private String avalmsg;

    //所在行政区代码
    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_granted")
    private Integer granted;

}
