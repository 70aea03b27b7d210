package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterUserCollection;

/**
 * <p>
 * 数据服务_用户收藏列表 Mapper 接口
 * </p>
 *
 */
public interface ShareDataCenterUserCollectionMapper extends BaseMapper<ShareDataCenterUserCollection> {

}
