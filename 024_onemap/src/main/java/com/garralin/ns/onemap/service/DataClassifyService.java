package com.garralin.ns.onemap.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataClassify;
import com.garralin.ns.onemap.vo.BizMapServiceVO;
import com.garralin.ns.onemap.vo.DataClassifyVO;
import com.garralin.ns.onemap.vo.SimpleServiceApplyVO;
import com.garralin.ns.sys.dto.BizMapServiceDTO;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.dto.DataClassifyDTO;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Service for DataClassify records. Generic CRUD comes from the MyBatis-Plus IService. The weight
 * add and reduce methods declare rollbackFor = Exception.class, so a checked exception also rolls
 * back the whole list update rather than committing part of it. buildDataClassifyList works on map
 * and app lists the caller has already fetched. It does not load them itself, so get the lists
 * from getBizMapServicesByIds and getSimpleServiceAppliesByIds first.
 */
public interface DataClassifyService extends IService<DataClassify> {

    /**
     * 获取所有数据
     * @param dataClassifyDTO
     * @return
     */
    IPage<DataClassifyVO> listDataClassify(DataClassifyDTO dataClassifyDTO);

    /**
     * 根据dataClassifyDTO查询对应类型的资源
     * @param dataClassifyDTO
     * @return
     */
    IPage<DataClassify> getDepotMap(DataClassifyDTO dataClassifyDTO);

    /**
     * 增加weight
     * @param dataClassifyList
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    List<DataClassify> addDataClassifyWeight(List<DataClassify> dataClassifyList);

    /**
     * 减少weight
     * @param dataClassifyList
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    List<DataClassify> reduceDataClassifyWeight(List<DataClassify> dataClassifyList);

    /**
     * 获取所有子节点的id列表
     * @param pid
     * @return
     */
    List<String> getDataClassifyIdListByPid(String pid);

    /**
     * 根据id列表查询app表
     * @param simpleServiceApplyDTO
     * @return
     */
    List<SimpleServiceApplyVO> getSimpleServiceAppliesByIds(SimpleServiceApplyDTO simpleServiceApplyDTO);

    /**
     * 根据id列表查询map表
     * @param bizMapServiceDTO
     * @return
     */
    List<BizMapServiceVO> getBizMapServicesByIds(BizMapServiceDTO bizMapServiceDTO) throws Exception;

    /**
     *
     * 实现逻辑 1  使用流子查询 来查询绑定关系 如果 绑定与数据 统计对应类型 (地图，应用)
     *         2  二次查询 制定数据信息，作为查询列表
     *
     * @param dataClassifyVOS 查询到的数据分类列表
     * @param mapServicesVOS map列表
     * @param simpleServiceAppliesVOS 应用列表
     * @return
     */
    List<DataClassifyVO> buildDataClassifyList(List<DataClassifyVO> dataClassifyVOS
            ,List<BizMapServiceVO> mapServicesVOS,List<SimpleServiceApplyVO> simpleServiceAppliesVOS);

    /**
     * 数据目录树搜索列表
     *
     * @param bizRequestParamDTO 查询条件
     * @return 目录树节点列表
     */
    List<Tree<String>> searchDataClassifyTree(BizRequestParamDTO bizRequestParamDTO);

    /**
     * 数据目录
     * @param bizRequestParamDTO 查询条件
     * @return 目录节点列表
     */
    List<DataClassify> searchDataClassifyListTree(BizRequestParamDTO bizRequestParamDTO);

    /**
     * 获取目录包含服务数量
     * @param dataClassifyList
     * @return
     */
    List<DataClassify> constructCatalogTree(List<DataClassify> dataClassifyList);

}
