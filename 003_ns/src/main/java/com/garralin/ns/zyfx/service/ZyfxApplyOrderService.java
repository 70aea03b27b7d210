package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;

/**
 * <p>
 * 共享交换订单_dm_share_data_apply_order 服务类
 * </p>
 *
 */
public interface ZyfxApplyOrderService extends IService<ZyfxApplyOrder> {

}
