/*
 * JPA entity for tb_biz_feedback storing a userId, an IP, a creation time, an answer, and Integer
 * isRead and status flags. userId is a String here, while other entities in this package hold user
 * ids as Long, so values must be converted when matching them.
 */
package com.garralin.ns.onemap.domain.feedback;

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
@Table(name = "tb_biz_feedback")
public class Feedback {
    @Id
    @GenericGenerator(name = "tb_biz_feedback_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_feedback_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_isread")
    private Integer isRead;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_ip")
    private String ip;
    @Column(name = "f_answer")
    private String answer;
    @Column(name = "f_status")
    private Integer status;
}
