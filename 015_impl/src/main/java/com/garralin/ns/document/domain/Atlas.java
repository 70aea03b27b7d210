/*
 * JPA entity for tb_document_atlas, where each row is a tree node linked to its parent by pid,
 * with level and sort placing it among siblings. The other columns carry region, file type,
 * storage name and paths, URL, image bytes, creation time and year. Equality rests only on id.
 */
package com.garralin.ns.document.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 图集报告（分类与报告同表，pid/level 组成树）
 */
@Entity
@Table(name = "tb_document_atlas")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Atlas implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * The id is a string made on persist by the SnowFlakeIdStrGenerator class. Because equals and
     * hashCode use only id, unsaved instances with a null id all compare equal.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_document_atlas_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_document_atlas_id")
    private String id;

    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_level")
    private Integer level;

    /**
     * Ordering key among siblings; AtlasRepository reads its maximum per pid and orders children
     * by it.
     */
    @Column(name = "f_sort")
    private Integer sort;

    @Column(name = "f_regioncode")
    private String regioncode;

    @Column(name = "f_filetype")
    private String filetype;

    @Column(name = "f_storename")
    private String storeName;

    @Column(name = "f_absolutepath")
    private String absolutepath;

    @Column(name = "f_compressimgpath")
    private String compressimgpath;

    @Column(name = "f_url")
    private String url;

    @Column(name = "f_img")
    private byte[] img;

    @Column(name = "f_createtime")
    private Date createtime;

    @Column(name = "f_year")
    private String year;

    /**
     * Not persisted; holds child nodes when a tree is assembled in memory.
     */
    @Transient
    private List<Atlas> children;
}
