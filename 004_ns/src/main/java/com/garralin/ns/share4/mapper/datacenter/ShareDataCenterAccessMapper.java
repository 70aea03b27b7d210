package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterAccess;

/**
 * <p>
 * 数据服务统计_系统默认30个维度统计 Mapper 接口
 * </p>
 *
 */
public interface ShareDataCenterAccessMapper extends BaseMapper<ShareDataCenterAccess> {

}
