package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxDataset;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ZyfxDatasetService extends IService<ZyfxDataset> {

}
