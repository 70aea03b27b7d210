/*
 * Persists a link between a unit id and a service id as one row of tb_biz_unit_service, keyed by a
 * string id that the named generator assigns on insert. Lombok supplies accessors, equals,
 * hashCode, a builder and both constructors, and JPA uses the no-arg one to load rows.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "tb_biz_unit_service")
@XmlRootElement(name = "Unit2Service")
@XmlAccessorType(XmlAccessType.NONE)
public class Unit2Service implements Serializable{
    @Transient
    private static final long serialVersionUID = 7612350960281998990L;
    @Column(name = "f_unitid")
    protected String unitId;
    @Column(name = "f_svrid")
    protected String svrId;
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_unit_service_id" , strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator") 
    @GeneratedValue(generator="tb_biz_unit_service_id")
    private String id;
}
