/*
 * JPA entity mapped to table tb_biz_service_fl, where each row links one service id to one
 * classification id; Lombok generates accessors, equals/hashCode, toString, a builder and both
 * constructors.
 */
package com.garralin.ns.onemap.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tb_biz_service_fl")
public class Service2Classify implements Serializable {

    /**
     * Static fields are never persisted; this constant fixes the Java serialization version of the
     * class.
     */
    @Transient
    private static final long serialVersionUID = -8375923140545644261L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_service_fl_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_service_fl_id")
    private String id;

    /**
     * 服务id
     */
    @Column(name = "f_svrid")
    private String svrId;
    /**
     * 分类id
     */
    @Column(name = "f_clsid")
    private String clsId;

}
