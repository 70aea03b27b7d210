package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestDataExtractInfo;

/**
 * 矢量数据提取 服务类
 */
public interface IRestVectorDataExtractService extends IService<RestDataExtractInfo>, IRestDataExtractService {
}
