package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveInfoExpand;

/**
 * <p>
 * 具体事项表扩展字段 服务类
 * </p>
 *
 */
public interface ApproveInfoExpandService extends IService<ApproveInfoExpand> {
}
