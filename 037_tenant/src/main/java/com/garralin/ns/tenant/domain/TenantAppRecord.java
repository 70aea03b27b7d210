/*
 * MyBatis-Plus entity for one row of tb_tenant_app, each field bound to its f_-prefixed column by
 * @TableField. Lombok's @Data generates getters, setters, equals, hashCode and toString.
 */
package com.garralin.ns.tenant.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 租户在某个应用下的空间记录；status 1 可用，0 已删除
 */
@Data
@TableName("tb_tenant_app")
public class TenantAppRecord {
    @TableField("f_tenant_id")
    private String tenantId;
    @TableField("f_tenant_name")
    private String tenantName;
    @TableField("f_tenant_key")
    private String tenantKey;
    @TableField("f_system_id")
    private String systemId;
    @TableField("f_param_json")
    private String paramJson;
    @TableField("f_createtime")
    private Date createtime;
    @TableField("f_deletetime")
    private Date deletetime;
    @TableField("f_status")
    private Integer status;
}
