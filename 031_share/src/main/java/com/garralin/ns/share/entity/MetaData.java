/*
 * MyBatis-Plus entity for tb_biz_metadata, holding named items with a type, a level, default
 * values and an isNull flag, and carrying pid and metaDataTemplateId references.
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
 * 元数据
 */
@TableName("tb_biz_metadata")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MetaData {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private String type;
    @TableField("f_level")
    private Integer level;
    /**
     * defaultValues is one string column; any structure inside it is not handled here.
     */
    @TableField("f_defaultvalues")
    private String defaultValues;
    @TableField("f_isnull")
    private Integer isNull;
    @TableField("f_metadatatemplateid")
    private String metaDataTemplateId;
    @TableField("f_createtime")
    private Date createTime;
}
