/*
 * MyBatis-Plus row of tb_document_report that forms a tree through pid, with level and sort
 * placing nodes. File rows point to a server through serverid, plus path and minpath.
 */
package com.garralin.ns.document.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 成果报告（type 0 目录，type 1 文件服务器上的文件）
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@TableName("tb_document_report")
public class DocumentReport {
    /**
     * ASSIGN_ID makes MyBatis-Plus fill a generated id on insert when none is set; equals and
     * hashCode use only this id.
     */
    @EqualsAndHashCode.Include
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_level")
    private Integer level;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_type")
    private Integer type;
    @TableField("f_regioncode")
    private String regioncode;
    @TableField("f_filetype")
    private String filetype;
    /**
     * Same Integer type as FileServer.id and the serverId taken by FileServerService methods.
     */
    @TableField("f_serverid")
    private Integer serverid;
    @TableField("f_path")
    private String path;
    @TableField("f_minpath")
    private String minpath;
    /**
     * serverURL and children have no columns and are filled only in memory.
     */
    @TableField(exist = false)
    private String serverURL;
    @TableField(exist = false)
    private List<DocumentReport> children;
}
