/*
 * Maps each row of tb_mdc_application_api to an object through MyBatis-Plus annotations. Lombok
 * supplies the accessors, a builder and both constructors. Every column except the key is bound
 * with @TableField.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 发布API
 */
@Data
@Builder
@TableName("tb_mdc_application_api")
@AllArgsConstructor
@NoArgsConstructor
public class MdcApplicationApi implements Serializable {
    private static final long serialVersionUID = 6422925112950396701L;

    @TableId("f_id")
    private String id;

    @TableField("f_namespace")
    private String namespace;

    @TableField("f_apiname")
    private String apiname;

    @TableField("f_tableid")
    private String tableid;

    @TableField("f_sqlfilterstr")
    private String sqlfilterstr;

    @TableField("f_desc")
    private String desc;

    /**
     * status, autoCreate and admin are boxed Integers, so NULL columns map to null rather than
     * zero.
     */
    @TableField("f_status")
    private Integer status;

    @TableField("f_primary")
    private String primary;

    @TableField("f_auto_create")
    private Integer autoCreate;

    @TableField("f_admin")
    private Integer admin;

    @TableField("f_send")
    private String send;

    @TableField("f_datasourcekey")
    private String datasourcekey;

    @TableField("f_filestoragekey")
    private String filestoragekey;
}
