/*
 * MyBatis-Plus mapper whose inherited BaseMapper methods read and write tb_tenant_app as
 * TenantAppRecord rows.
 */
package com.garralin.ns.tenant.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.tenant.domain.TenantAppRecord;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TenantAppRecordMapper extends BaseMapper<TenantAppRecord> {
}
