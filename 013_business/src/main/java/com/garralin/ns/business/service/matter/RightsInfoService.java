package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.RightsInfo;

/**
 * <p>
 * 具体事项查看次数 服务类
 * </p>
 *
 */
public interface RightsInfoService extends IService<RightsInfo> {
}
