/*
 * Maps one row of table tb_cfg_mapconfig to a JPA entity that can also be bound to XML as element
 * mapconfig, with Lombok-generated accessors, builder and constructors.
 */
package com.garralin.ns.sys.domain.mapconfig;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description tb_cfg_mapconfig
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name="tb_cfg_mapconfig")
@XmlRootElement(name = "mapconfig")
@XmlAccessorType(XmlAccessType.NONE)
public class MapConfig implements Serializable {

    @Transient
    private static final long serialVersionUID = -1896580892016391185L;

    /**
     * Protected, unlike id, so subclasses and classes in this package can reach it directly as
     * well as through the getters.
     */
    @XmlElement
    @Column(name="f_config")
    protected String	config;
    @XmlElement
    @Column(name="f_configtype")
    protected Integer configtype;
    @XmlElement
    @Column(name="f_sth")
    protected String	sth;

    @Id
    @GenericGenerator(name = "tb_cfg_mapconfig_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_mapconfig_id")
    @Column(name="f_id",length = 50)
    private String id;

}
