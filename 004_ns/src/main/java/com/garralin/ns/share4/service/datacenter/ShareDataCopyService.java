package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;

/**
 * <p>
 * 数据包_数据2.0复制列表 服务类
 * </p>
 *
 */
public interface ShareDataCopyService extends IService<ShareDataCopy> {

}
