package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterAccess;
import com.garralin.ns.share4.dto.datacenter.DataAccessStatDTO;

import java.util.List;

/**
 * <p>
 * 数据服务统计_系统默认30个维度统计 服务类
 * </p>
 *
 */
public interface ShareDataCenterAccessService extends IService<ShareDataCenterAccess> {

    /**
     * 历史信息记录
     * @param dataIds
     */
    void addDataAccessSt(List<String> dataIds);

    /**
     * 获取历史访问
     * @return
     */
    DataAccessStatDTO getDataAccessSt();

}
