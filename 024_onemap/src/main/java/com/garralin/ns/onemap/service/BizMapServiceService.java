package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.BizMapService;
import com.garralin.ns.sys.dto.BizMapServiceDTO;

/**
 * <p>
 * 统一接口 服务类
 * </p>
 */
public interface BizMapServiceService extends IService<BizMapService> {

    /**
     * 获取该数据集的数据服务信息
     * @methodName: getBizMapServiceById
     * @param: [bizMapServiceDTO]
     * @return: com.garralin.ns.onemap.entity.BizMapService
     */
    BizMapService getBizMapServiceById(BizMapServiceDTO bizMapServiceDTO);


}
