/*
 * MyBatis-Plus entity for tb_biz_data_catalog, holding named catalogs with a pid reference and an
 * isDefault flag.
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
 * 数据目录
 */
@TableName("tb_biz_data_catalog")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataCatalog {
    /**
     * ASSIGN_UUID means a null id gets a generated UUID string at insert time.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_isdefault")
    private Integer isDefault;
    /**
     * createTime has no fill strategy, so it is stored only if the caller sets it.
     */
    @TableField("f_createtime")
    private Date createTime;
}
