package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceApplyAttachmentMapper;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyAttachmentService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务申请附件 服务实现类
 * </p>
 *
 */
@Service
public class ShareServiceApplyAttachmentServiceImpl extends ServiceImpl<ShareServiceApplyAttachmentMapper, ShareServiceApplyAttachment> implements ShareServiceApplyAttachmentService {
}
