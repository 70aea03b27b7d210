/*
 * JPA entity for tb_biz_data_distribute_user linking a Long taskId and a Long userId with a user
 * name, confirm and receive flags, a receive Date and further String columns.
 */
package com.garralin.ns.onemap.domain.datacenter;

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
@Table(name = "tb_biz_data_distribute_user")
public class DataDistributeUser {
    @Id
    @GenericGenerator(name = "tb_biz_data_distribute_user_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_data_distribute_user_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_taskid")
    private Long taskId;
    @Column(name = "f_userid")
    private Long userId;
    @Column(name = "f_username")
    private String userName;
    /**
     * isConfirm and isReceive are Strings, not Integers like the flags on other entities here, so
     * checks must compare the stored text with equals.
     */
    @Column(name = "f_isconfirm")
    private String isConfirm;
    @Column(name = "f_isreceive")
    private String isReceive;
    @Column(name = "f_receivedate")
    private Date receiveDate;
    @Column(name = "f_sjkbr")
    private String sjkbr;
    @Column(name = "f_kbrdh")
    private String kbrdh;
    @Column(name = "f_kbrdwdz")
    private String kbrdwdz;
    @Column(name = "f_kbrq")
    private String kbrq;
    @Column(name = "f_sfykb")
    private String sfykb;
}
