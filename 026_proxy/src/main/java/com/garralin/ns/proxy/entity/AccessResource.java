/*
 * Table row of tb_biz_access_resource holding access statistics for one resource: access, error
 * and exception counts, time spent and query parameters. Lombok supplies accessors, a builder and
 * both constructors.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName : AccessResource   //类名
 * 资源
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName(value = "tb_biz_access_resource")
public class AccessResource implements Serializable {


    /**
     * MyBatis-Plus fills this with a generated UUID string on insert when left null, so builders
     * need not set it.
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;

    @TableField(value = "f_resourceid")
    private String resourceId;   /* 资源ID */

    @TableField(value = "f_resourcetype")
    private Integer resourceType; /* 资源类型 */

    /**
     * JSON output keeps only the day in GMT+8, so 20:00 UTC is shown as the following day.
     */
    @TableField(value = "f_accesstime")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date accessTime;    /* 访问时间 */

    @TableField(value = "f_accesscount")
    private Integer accessCount;  /* 访问次数 */

    @TableField(value = "f_errors")
    private Integer errors;       /* 错误次数 */

    @TableField(value = "f_exception")
    private Integer exception;      /* 异常次数 */

    @TableField(value = "f_costtime")
    private Double costTime;       /* 耗时 */

    @TableField(value = "f_params")
    private String params;         /* 查询参数 */

    /**
     * Marked as no column so it stays out of table mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 9062953505930080963L;
}
