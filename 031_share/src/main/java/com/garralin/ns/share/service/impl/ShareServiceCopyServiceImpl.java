/*
 * Provides the MyBatis-Plus CRUD service for ShareServiceCopy rows through its mapper, adding no
 * methods of its own.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.ShareServiceCopy;
import com.garralin.ns.share.mapper.ShareServiceCopyMapper;
import com.garralin.ns.share.service.ShareServiceCopyService;

import org.springframework.stereotype.Service;

@Service
public class ShareServiceCopyServiceImpl extends ServiceImpl<ShareServiceCopyMapper, ShareServiceCopy> implements ShareServiceCopyService {

}
