/*
 * Maps only the f_id, f_url and f_virtualurl columns of tb_zyfx_serviceset; the camel-case
 * virtualUrl field is bound to f_virtualurl through its explicit TableField name.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 服务集(tb_zyfx_serviceset 的精简映射)
 */
@Data
@TableName("tb_zyfx_serviceset")
public class SimpleZyfxServiceset implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_url")
    private String url;

    @TableField("f_virtualurl")
    private String virtualUrl;
}
