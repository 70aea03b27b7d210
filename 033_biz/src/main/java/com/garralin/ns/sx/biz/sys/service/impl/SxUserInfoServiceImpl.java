/*
 * Spring service bean that gives SxUserInfoService its generic MyBatis-Plus implementation, backed
 * by SxUserInfoMapper, with no methods of its own.
 */
package com.garralin.ns.sx.biz.sys.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sx.biz.sys.domain.SxUserInfo;
import com.garralin.ns.sx.biz.sys.mapper.SxUserInfoMapper;
import com.garralin.ns.sx.biz.sys.service.SxUserInfoService;

import org.springframework.stereotype.Service;

@Service
public class SxUserInfoServiceImpl extends ServiceImpl<SxUserInfoMapper, SxUserInfo> implements SxUserInfoService {
}
