/*
 * JPA entity for tb_biz_index_observedvalue holding one Double value for an indexId, a region code
 * and an Integer time.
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
@Table(name = "tb_biz_index_observedvalue")
public class MonitorIndexRecord {
    @Id
    @GenericGenerator(name = "tb_biz_index_observedvalue_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_index_observedvalue_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_indexid")
    private String indexId;
    @Column(name = "f_regioncode")
    private String regionCode;
    /**
     * time is an Integer rather than a Date, so how a period is encoded is up to callers. A null
     * value column reads back as null, not 0.
     */
    @Column(name = "f_time")
    private Integer time;
    @Column(name = "f_value")
    private Double value;
}
