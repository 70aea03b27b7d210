/*
 * JPA mapping of the application table tb_biz_serviceapply that keeps only the fields needed to
 * track one user's application for a service: its state, service id, user id and expiry.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.util.Date;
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
@Table(name = "tb_biz_serviceapply")
public class SimpleServiceApply {
    @Id
    @GenericGenerator(name = "tb_biz_simple_service_apply_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_simple_service_apply_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_state")
    private Integer state;
    /**
     * These are the same rows that the MyBatis-Plus ServiceApply entity reads back through its
     * view under the column names svrid and userid.
     */
    @Column(name = "f_svrid")
    private String svrid;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_expiretime")
    private Date expireTime;
}
