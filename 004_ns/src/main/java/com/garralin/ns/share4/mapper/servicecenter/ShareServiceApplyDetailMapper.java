package com.garralin.ns.share4.mapper.servicecenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyDetail;

/**
 * <p>
 * 服务申请_申请服务明细 Mapper 接口
 * </p>
 *
 *
 */
public interface ShareServiceApplyDetailMapper extends BaseMapper<ShareServiceApplyDetail> {

}
