package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;

/**
 * <p>
 * 申请单_数据申请明细 服务类
 * </p>
 *
 */
public interface ShareDataApplyDetailService extends IService<ShareDataApplyDetail> {

}
