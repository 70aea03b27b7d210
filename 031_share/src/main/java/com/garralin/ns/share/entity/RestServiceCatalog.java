/*
 * MyBatis-Plus entity for tb_share_service_catalog, a named catalog with a type and an isDefault
 * flag.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 服务目录
 */
@TableName("tb_share_service_catalog")
@Data
public class RestServiceCatalog {
    /**
     * A null id is replaced by a generated UUID string when the row is inserted.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    @TableField("f_isdefault")
    private Integer isDefault;
    @TableField("f_createtime")
    private Date createTime;
}
