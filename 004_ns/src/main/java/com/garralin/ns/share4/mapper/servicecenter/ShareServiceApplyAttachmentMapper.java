package com.garralin.ns.share4.mapper.servicecenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;

/**
 * <p>
 * 服务申请信息_申请需提交数据信息 Mapper 接口
 * </p>
 *
 */
public interface ShareServiceApplyAttachmentMapper extends BaseMapper<ShareServiceApplyAttachment> {

}
