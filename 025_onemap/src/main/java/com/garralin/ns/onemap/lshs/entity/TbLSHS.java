/*
 * Maps one history-backtrack scheme in tb_onemap4_lshs: its names, an on/off status, a sort order,
 * and the service type, URL, service id and extra parameters it is tied to.
 */
package com.garralin.ns.onemap.lshs.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 历史回溯方案；启用后同步到分析引擎
 */
@Data
@TableName("tb_onemap4_lshs")
public class TbLSHS implements Serializable {

    /**
     * AUTO leaves key generation to the database; the new Long key is filled into id after insert.
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    /**
     * desc and order are SQL keywords, so the explicit column names f_desc and f_order keep them
     * out of generated SQL.
     */
    @TableField("f_desc")
    private String desc;

    @TableField("f_status")
    private Boolean status;

    @TableField("f_order")
    private Integer order;

    @TableField("f_service_type")
    private String serviceType;

    @TableField("f_url")
    private String url;

    @TableField("f_other_params")
    private String otherParams;

    @TableField("f_service_id")
    private String serviceId;
}
