/*
 * MyBatis-Plus mapper for BizEncryptRecords rows, inheriting BaseMapper's CRUD methods without
 * adding any.
 */
package com.garralin.ns.onemap.encrypttool.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;

public interface BizEncryptRecordsMapper extends BaseMapper<BizEncryptRecords> {
}
