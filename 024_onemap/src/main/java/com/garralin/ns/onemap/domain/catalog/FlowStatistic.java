/*
 * JPA entity for one tb_biz_flow_statistic row: a begin time, task id and name, user id,
 * version2d, fileWkt and a custom data type id, keyed by a generated string id. Every field is a
 * simple column with no relation; beginTime is the only time value, and all the others are
 * strings.
 */
package com.garralin.ns.onemap.domain.catalog;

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
@Table(name = "tb_biz_flow_statistic")
public class FlowStatistic {
    @Id
    @GenericGenerator(name = "tb_biz_flow_statistic_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_flow_statistic_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_begintime")
    private Date beginTime;
    @Column(name = "f_taskid")
    private String taskId;
    @Column(name = "f_taskname")
    private String taskName;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_version2d")
    private String version2d;
    @Column(name = "f_filewkt")
    private String fileWkt;
    @Column(name = "f_customdatatypeid")
    private String customDataTypeId;
}
