/*
 * Maps only the f_id, f_name and f_gs columns of tb_zyfx_object, so queries through this class
 * read and write no other columns of that table.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 资源对象(tb_zyfx_object 的精简映射)
 */
@Data
@TableName("tb_zyfx_object")
public class SimpleZyfxObject implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_gs")
    private String gs;
}
