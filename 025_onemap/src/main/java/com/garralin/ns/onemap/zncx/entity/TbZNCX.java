/*
 * Maps a row of tb_onemap4_zncx, a query scheme with name, alias, description, an enabled flag and
 * sort position; scheme tables point back at its id through f_zncx_id.
 */
package com.garralin.ns.onemap.zncx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 智能查询方案
 */
@Data
@TableName("tb_onemap4_zncx")
public class TbZNCX implements Serializable {

    /**
     * The tests insert with returning f_id, relying on the database to generate this key.
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    @TableField("f_desc")
    private String desc;

    @TableField("f_status")
    private Boolean status;

    @TableField("f_order")
    private Integer order;
}
