/*
 * Gives ShareDataApplyDetail rows the generic MyBatis-Plus CRUD service over
 * ShareDataApplyDetailMapper with no methods of its own; the apply info service uses it to list
 * and batch-save details.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.mapper.datacenter.ShareDataApplyDetailMapper;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyDetailService;

import org.springframework.stereotype.Service;

@Service
public class ShareDataApplyDetailServiceImpl extends ServiceImpl<ShareDataApplyDetailMapper, ShareDataApplyDetail> implements ShareDataApplyDetailService {
}
