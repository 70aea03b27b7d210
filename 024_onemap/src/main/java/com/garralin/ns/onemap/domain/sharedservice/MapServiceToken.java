/*
 * JPA entity for tb_biz_map_service_token that records a token's owner, its target service, its
 * state, and its creation and expiry times.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_map_service_token")
public class MapServiceToken {
    /**
     * 取申请的 id（BizMapServiceApplyService 设置），作为 GWTOKEN
     */
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * An Integer rather than an int, so a row with no state loads as null instead of 0.
     */
    @Column(name = "f_state")
    private Integer state;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_svrid")
    private String svrId;
    @Column(name = "f_expiretime")
    private Date expiretime;
}
