/*
 * JPA entity for tb_document_file, a tree of directories and files linked by pid. Each row carries
 * a sort order, type, size, relative and absolute URLs for the file and its image, the uploading
 * user and a creation time. It implements Comparable so that sibling lists can be ordered by sort.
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

/**
 * 文件资源（目录 level 1、2，文件 level 3）
 */
@Entity
@Table(name = "tb_document_file")
@Data
public class FileData implements Serializable, Comparable<FileData> {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_document_file_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_document_file_id")
    private String id;

    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_sort")
    private Integer sort;

    @Column(name = "f_filetype")
    private Integer filetype;

    @Column(name = "f_filesize")
    private Integer filesize;

    @Column(name = "f_url")
    private String url;

    @Column(name = "f_imgurl")
    private String imgurl;

    @Column(name = "f_absoluteurl")
    private String absoluteurl;

    @Column(name = "f_absoluteimgurl")
    private String absoluteimgurl;

    @Column(name = "f_userid")
    private String userid;

    @Column(name = "f_username")
    private String username;

    @Column(name = "f_createtime")
    private Date createtime;

    /**
     * Not persisted; holds child nodes when a tree is built in memory.
     */
    @Transient
    private List<FileData> children;

    /**
     * A null sort counts as 0, so a node with sort null precedes one with sort 1, since compare(0,
     * 1) = -1. List.sort is stable, so ties keep their order.
     */
    @Override
    public int compareTo(FileData o) {
        return Integer.compare(sort == null ? 0 : sort, o.getSort() == null ? 0 : o.getSort());
    }
}
