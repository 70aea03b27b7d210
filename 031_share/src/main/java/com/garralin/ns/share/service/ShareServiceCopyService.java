package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.ShareServiceCopy;

/**
 * 服务副本 服务类
 */
public interface ShareServiceCopyService extends IService<ShareServiceCopy> {
}
