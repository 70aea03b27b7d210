/*
 * JPA entity for tb_biz_data_submission with a generated String id, a creation Date, an Integer
 * state and a backreason text. No state values or transitions are defined here, so the allowed
 * numbers, and when backreason is filled, depend on calling code.
 */
package com.garralin.ns.onemap.domain.datasubmission;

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
@Table(name = "tb_biz_data_submission")
public class DataSubmission {
    @Id
    @GenericGenerator(name = "tb_biz_data_submission_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_data_submission_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_state")
    private Integer state;
    @Column(name = "f_backreason")
    private String backreason;
}
