package com.garralin.ns.share4.mapper.servicecenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyInfo;

/**
 * <p>
 * 服务申请_申请单总控 Mapper 接口
 * </p>
 *
 */
public interface ShareServiceApplyMapper extends BaseMapper<ShareServiceApplyInfo> {

}
