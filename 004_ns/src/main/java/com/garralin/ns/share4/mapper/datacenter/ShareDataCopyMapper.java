package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;

/**
 * <p>
 * 数据包_数据2.0复制列表 Mapper 接口
 * </p>
 *
 */
public interface ShareDataCopyMapper extends BaseMapper<ShareDataCopy> {

}
