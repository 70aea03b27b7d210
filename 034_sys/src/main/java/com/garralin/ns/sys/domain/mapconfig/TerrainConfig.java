/*
 * Maps terrain configuration rows with a name, type, url, default flag, state and sort.
 * TerrainType lists them through its transient chidren field, and this class holds no reference
 * back to it.
 */
package com.garralin.ns.sys.domain.mapconfig;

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

@Entity
@Table(name = "tb_cfg_terrainconfig")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TerrainConfig implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_cfg_terrainconfig_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_cfg_terrainconfig_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_type")
    private String type;

    @Column(name = "f_url")
    private String url;

    /**
     * isDefault and state are separate plain Integer columns, each null until set.
     */
    @Column(name = "f_isdefault")
    private Integer isDefault;

    @Column(name = "f_state")
    private Integer state;

    @Column(name = "f_sort")
    private Integer sort;
}
