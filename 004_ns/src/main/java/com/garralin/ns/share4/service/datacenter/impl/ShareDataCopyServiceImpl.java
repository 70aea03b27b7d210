/*
 * Exposes the data copy records as a Spring service bean. Its CRUD operations are all inherited
 * from MyBatis-Plus ServiceImpl with no added logic.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;
import com.garralin.ns.share4.mapper.datacenter.ShareDataCopyMapper;
import com.garralin.ns.share4.service.datacenter.ShareDataCopyService;

import org.springframework.stereotype.Service;

@Service
public class ShareDataCopyServiceImpl extends ServiceImpl<ShareDataCopyMapper, ShareDataCopy> implements ShareDataCopyService {

}
