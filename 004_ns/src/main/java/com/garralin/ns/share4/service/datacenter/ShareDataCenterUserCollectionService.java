package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterUserCollection;

/**
 * <p>
 * 数据服务_用户收藏列表 服务类
 * </p>
 *
 */
public interface ShareDataCenterUserCollectionService extends IService<ShareDataCenterUserCollection> {

}
