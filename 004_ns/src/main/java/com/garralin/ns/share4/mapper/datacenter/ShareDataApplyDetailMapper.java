package com.garralin.ns.share4.mapper.datacenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;

/**
 * <p>
 * 申请单_数据申请明细 Mapper 接口
 * </p>
 *
 */
public interface ShareDataApplyDetailMapper extends BaseMapper<ShareDataApplyDetail> {

}
