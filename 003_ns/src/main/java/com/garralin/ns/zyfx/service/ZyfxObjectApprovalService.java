package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxObjectApproval;

/**
 * <p>
 * 审批_dm_share_data_object_approval 服务类
 * </p>
 *
 */
public interface ZyfxObjectApprovalService extends IService<ZyfxObjectApproval> {

}
