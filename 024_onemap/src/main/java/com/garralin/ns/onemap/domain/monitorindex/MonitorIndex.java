/*
 * JPA entity for tb_biz_index: a name, unit, description, legend, an Integer monitoring period and
 * type, and serverId and associateBehavior Strings. MonitorIndexRecord and MonitorIndexSystem rows
 * both carry an indexId String, but none of these is a declared relation, so any link is by value.
 */
package com.garralin.ns.onemap.domain.monitorindex;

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
@Table(name = "tb_biz_index")
public class MonitorIndex {
    @Id
    @GenericGenerator(name = "tb_biz_index_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_index_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_monitorperiod")
    private Integer monitorPeriod;
    @Column(name = "f_associatebehavior")
    private String associateBehavior;
    @Column(name = "f_legend")
    private String legend;
    @Column(name = "f_serverid")
    private String serverId;
    @Column(name = "f_desc")
    private String desc;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_unit")
    private String unit;
    @Column(name = "f_type")
    private Integer type;
}
