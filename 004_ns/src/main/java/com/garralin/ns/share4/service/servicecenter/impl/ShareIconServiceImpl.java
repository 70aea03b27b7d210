package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareIcon;
import com.garralin.ns.share4.mapper.servicecenter.ShareIconMapper;
import com.garralin.ns.share4.service.servicecenter.ShareIconService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 小图标表 服务实现类
 * </p>
 *
 */
@Service
public class ShareIconServiceImpl extends ServiceImpl<ShareIconMapper, ShareIcon> implements ShareIconService {
}
