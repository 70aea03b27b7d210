package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.dto.service.DataServiceParamDTO;
import com.garralin.ns.onemap.entity.DataService;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据服务 服务类
 * </p>
 *
 */
public interface DataServiceService extends IService<DataService> {
    IPage<DataService> searchDataServicePage(DataServiceParamDTO dataServiceParamDTO);

    /**
     * 增加weight
     * @param dataServiceList
     * @return
     */
    @Transactional
    List<DataService> addDataServiceWeight(List<DataService> dataServiceList);

    /**
     * 减少weight
     * @param dataServiceList
     * @return
     */
    @Transactional
    List<DataService> reduceDataServiceWeight(List<DataService> dataServiceList);

    /**
     * 根据服务名称查询表map或fme表
     * @param dataServiceParamDTO
     * @return
     */
    List<DataService> searchDataServiceList(DataServiceParamDTO dataServiceParamDTO);

    /**
     * 获取一个资源详情中资源的数量  分别分为资源映射(地图)、资源测绘(fme)、通用映射(map)、ogc(ogc)
     *  图集(图集)
     * @param dataServiceParamDTO
     * @return
     */
    List<String> searchFieldCount(DataServiceParamDTO dataServiceParamDTO);

    /**
     * 新增一项对象数据， 1  如果是sde数据库，需将数据进行存储到map表中
     *                 2  将数据存入到 dataservice表中
     * @param dataService
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean addDataService(DataService dataService) throws Exception;

    /**
     * 删除对象数据
     * @param id
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    Integer deleteDataService(String id) throws Exception;

    /**
     * 单独删除文档视频
     * @param id
     */
    @Transactional(rollbackFor = Exception.class)
    void deleteImageById(String id);
}
