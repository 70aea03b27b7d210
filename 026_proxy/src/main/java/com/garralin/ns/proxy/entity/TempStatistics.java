/*
 * MyBatis-Plus row of tb_proxy_temp_statistics with the same columns as AccessStatistics except
 * precision. A row for a token appears shortly after a single proxied request, and a later run of
 * Crontab.saveOfDay yields that token's daily and overall AccessStatistics rows.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 访问统计临时表
 */
@Data
@TableName("tb_proxy_temp_statistics")
public class TempStatistics implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_authorizetoken")
    private String token;

    @TableField("f_accessid")
    private String accessId;

    @TableField("f_accesstype")
    private Integer accessType;

    @TableField("f_accesstime")
    private Date accessTime;

    @TableField("f_accesscount")
    private Long accessCount;

    @TableField("f_costtime")
    private Double costTime;

    /**
     * Defaults to 0, as in AccessStatistics, so an unset count is stored as 0.
     */
    @TableField("f_exception")
    private Long exception = 0L;

    @TableField("f_resourceid")
    private String resourceId;

    @TableField("f_resourcetype")
    private Integer resourceType;

    @TableField("f_params")
    private String params;
}
