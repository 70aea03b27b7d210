/*
 * Read model for v_service_monitor. Each row holds a record id and record time together with a
 * service's name, type, URL and classification, the user's id and name, and a total count.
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
@Table(name = "v_service_monitor")
public class ServiceMonitor {
    /**
     * The id is mapped with a generator strategy, which only takes effect if Hibernate persists
     * new rows through this entity.
     */
    @Id
    @GenericGenerator(name = "v_service_monitor_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "v_service_monitor_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_classification")
    private String classification;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_recordid")
    private String recordId;
    /**
     * The Java name differs from the column: serviceId reads f_dataid, so JPQL uses serviceId
     * while native SQL must use f_dataid.
     */
    @Column(name = "f_dataid")
    private String serviceId;
    @Column(name = "f_servicetype")
    private Integer servicetype;
    /**
     * A Long wrapper, so a null total loads as null rather than 0; callers must check for null
     * before doing arithmetic.
     */
    @Column(name = "f_total_times")
    private Long totaltimes;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_userid")
    private String userId;
    @Column(name = "f_username")
    private String userName;
    @Column(name = "f_recordtime")
    private Date recordTime;
}
