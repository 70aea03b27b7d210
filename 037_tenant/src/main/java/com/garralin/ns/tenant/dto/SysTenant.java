package com.garralin.ns.tenant.dto;

import lombok.Data;

/**
 * 租户：key 为其数据库 schema 名，systemId 为应用标识，bz 存入记录的参数
 */
@Data
public class SysTenant {
    private String id;
    private String key;
    private String name;
    private String systemId;
    private String bz;
}
