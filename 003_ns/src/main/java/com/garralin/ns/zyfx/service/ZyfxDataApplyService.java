package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxDataApply;

/**
 * <p>
 * 共享交换数据的申请以及状态_d_dataapply 服务类
 * </p>
 *
 */
public interface ZyfxDataApplyService extends IService<ZyfxDataApply> {

}
