/*
 * JPA entity for tb_biz_siting_factor_bookmark that saves a user's named set of siting factors,
 * keyed by user id and ydlx. The factors are kept as one string, together with a creation time.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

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
@Table(name = "tb_biz_siting_factor_bookmark")
public class SitingFactorBookmark {
    @Id
    @GenericGenerator(name = "tb_biz_siting_factor_bookmark_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_siting_factor_bookmark_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_ydlx")
    private String ydlx;
    /**
     * The factors are stored as a single text value, and this entity neither parses nor checks
     * their structure.
     */
    @Column(name = "f_factorinfo")
    private String factorInfo;
    /**
     * Nothing here sets createTime automatically, so callers must fill it, or the column is
     * written as null.
     */
    @Column(name = "f_createtime")
    private Date createTime;
}
