package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.garralin.ns.share4.mapper.servicecenter.ShareDataserviceMapper;
import com.garralin.ns.share4.service.servicecenter.ShareDataserviceService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文件服务 服务实现类
 * </p>
 *
 */
@Service
public class ShareDataserviceServiceImpl extends ServiceImpl<ShareDataserviceMapper, ShareDataservice> implements ShareDataserviceService {

}
