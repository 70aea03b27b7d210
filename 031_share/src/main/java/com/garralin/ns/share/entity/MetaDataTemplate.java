/*
 * MyBatis-Plus entity for tb_biz_metadata_template, holding a name, a pid, a sort value and one
 * metaDataId reference per row.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 元数据模板
 */
@TableName("tb_biz_metadata_template")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MetaDataTemplate {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    /**
     * This is a single id string per row, while MetaData stores a template id in its own
     * f_metadatatemplateid column.
     */
    @TableField("f_metadataid")
    private String metaDataId;
    /**
     * sort is stored as given; this class does not order or renumber rows.
     */
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_createtime")
    private Date createTime;
}
