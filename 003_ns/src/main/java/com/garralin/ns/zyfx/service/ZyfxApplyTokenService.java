package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxApplyToken;

/**
 * <p>
 * 共享交换性能状态_dm_share_data_apply_token 服务类
 * </p>
 *
 */
public interface ZyfxApplyTokenService extends IService<ZyfxApplyToken> {

}
