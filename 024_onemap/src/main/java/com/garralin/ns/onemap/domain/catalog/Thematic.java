/*
 * Maps rows of tbland_thematic to a Lombok-built JPA entity with classification, type, scene,
 * level and region columns. Its string key is assigned on persist by a custom Hibernate generator.
 */
package com.garralin.ns.onemap.domain.catalog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tbland_thematic")
public class Thematic implements Serializable{

    /**
     * Static, so JPA never maps it; it only fixes the Java serialization version.
     */
    @Transient
    private static final long serialVersionUID = -7818161272218147145L;
    
    @Column(name = "f_cls2")
    private String cls2;
    
    /**
     * Boxed Double here and Integer for level let these columns hold NULL, so unboxing them
     * without a null check can throw.
     */
    @Column(name = "f_mj")
    private Double mj;
    
    @Column(name = "f_type")
    private String type;
    
    @Column(name = "f_scene")
    private String scene;
    
    /**
     * 主键id
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbland_thematic_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbland_thematic_id")
    private String id;
    
    @Column(name = "f_xzqdm")
    private String xzqdm;
    
    @Column(name = "f_xzqmc")
    private String xzqmc;
    
    @Column(name = "f_level")
    private Integer level;
    
    @Column(name = "f_cls1")
    private String cls1;
}
