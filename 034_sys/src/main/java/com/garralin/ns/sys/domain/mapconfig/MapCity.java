/*
 * Maps one row of table tb_cfg_mapcity to a JPA entity that can also be bound to XML as element
 * mapcity. Lombok supplies accessors, a builder and both constructors. Only fields marked
 * @XmlElement take part in XML.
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
 * @Description 地图城市
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name="tb_cfg_mapcity")
@XmlRootElement(name = "mapcity")
@XmlAccessorType(XmlAccessType.NONE)
public class MapCity implements Serializable {

    /**
     * Version number for Java serialization; changing it makes previously serialized MapCity
     * objects fail to deserialize.
     */
    @Transient
    private static final long serialVersionUID = 3013022387553397691L;

    @XmlElement
    @Column(name="f_region")
    private String region;
    @XmlElement
    @Column(name="f_defaultcity")
    private String defaultCity;
    @XmlElement
    @Column(name="f_hotcity")
    private String hotCity;
    /**
     * Boxed Integer, so an unset column reads as null rather than zero; the same holds for
     * showCountry.
     */
    @XmlElement
    @Column(name="f_type")
    private Integer type;
    @XmlElement
    @Column(name="f_region_text")
    private String regionText;
    @XmlElement
    @Column(name="f_defaultcity_text")
    private String defaultCityText;
    @XmlElement
    @Column(name="f_hotcity_text")
    private String hotCityText;
    @XmlElement
    @Column(name="f_show_country")
    private Integer showCountry;

    @Id
    @GenericGenerator(name = "tb_cfg_mapcity_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_mapcity_id")
    @Column(name="f_id",length = 50)
    private String id;

}
