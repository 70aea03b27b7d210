package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.garralin.ns.share4.mapper.servicecenter.ShareAnalysisserviceMapper;
import com.garralin.ns.share4.service.servicecenter.ShareAnalysisserviceService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 通用数据产品 服务实现类
 * </p>
 *
 */
@Service
public class ShareAnalysisserviceServiceImpl extends ServiceImpl<ShareAnalysisserviceMapper, ShareAnalysisservice> implements ShareAnalysisserviceService {
}
