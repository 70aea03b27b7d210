package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyDetail;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceApplyDetailMapper;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyDetailService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务申请明细 服务实现类
 * </p>
 *
 */
@Service
public class ShareServiceApplyDetailServiceImpl extends ServiceImpl<ShareServiceApplyDetailMapper, ShareServiceApplyDetail> implements ShareServiceApplyDetailService {
}
