package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataServiceParams;

import java.util.List;

/**
 * <p>
 * 数据服务参数 服务类
 * </p>
 *
 */
public interface DataServiceParamsService extends IService<DataServiceParams> {


    /**
     * Returns the DataServiceParams rows belonging to the given taskId.
     */
    List<DataServiceParams> lists(String taskId);
}
