/*
 * JPA entity for tb_biz_data_distribute_check: one check record with a Long taskId, Integer
 * isOnline and isPass flags, a checkData Date, the check person's name and id, and several String
 * columns kept as given.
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
@Table(name = "tb_biz_data_distribute_check")
public class DataDistributeCheck {
    @Id
    @GenericGenerator(name = "tb_biz_data_distribute_check_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_data_distribute_check_id")
    @Column(name = "f_id")
    private String id;
    /**
     * taskId is a Long, the same type as DataDistribute.id, whereas DataDistribute's own taskId is
     * a String. No JPA relation is declared, so joins must be written by hand.
     */
    @Column(name = "f_taskid")
    private Long taskId;
    @Column(name = "f_sjtgdw")
    private String sjtgdw;
    @Column(name = "f_isonline")
    private Integer isOnline;
    @Column(name = "f_ispass")
    private Integer isPass;
    @Column(name = "f_checkdata")
    private Date checkData;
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
    @Column(name = "f_checkperson")
    private String checkPerson;
    @Column(name = "f_checkpersonid")
    private String checkPersonId;
}
