package com.garralin.ns.share.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.DataTree;

import java.util.List;
import java.util.Map;

/**
 * (DataTree)表服务接口
 *
 */
public interface DataTreeService extends IService<DataTree> {
    /**
     * 新增
     *
     * @param dataTreeList
     * @throws Exception
     */
    void addDataTree(List<DataTree> dataTreeList) throws Exception;

    /**
     * 根据检索条件重新构建数据树目录枝节
     *
     * @param dataTree
     * @throws Exception
     */
    void buildNewDataTree(DataTree dataTree) throws Exception;

    /**
     * 删除
     *
     * @param dataTree
     */
    void deleteDataTree(DataTree dataTree);

    /**
     * 编辑
     *
     * @param dataTree
     * @throws Exception
     */
    void updateDataTree(DataTree dataTree) throws Exception;

    /**
     * 查询树列表
     *
     * @param dataTree
     * @return
     * @throws Exception
     */
    List<Tree<String>> queryDataTreeList(DataTree dataTree) throws Exception;

    /**
     * 查询数据树子集
     *
     * @param dataTree
     * @return
     */
    List<DataTree> getChildrenDataByPid(DataTree dataTree);

    /**
     * 查询数据树分页列表
     *
     * @param dataTree
     * @return
     * @throws Exception
     */
    IPage<DataTree> queryDataTreePage(DataTree dataTree) throws Exception;

    /**
     * 查询叶子结点 访问次数 +1
     *
     * @param id 节点id
     */
    void addViewNumById(String id);

    /**
     * 获取数据信息
     *
     * @param catalogId
     * @return
     */
    Map<String, Object> getDataSearchInfo(String catalogId);

    /**
     * 根据业务类型获取数据信息
     *
     * @param catalogId
     * @return
     */
    List<Tree<String>> getDataSearchInfoByBusinessType(String catalogId);

    /**
     * 根据数据类型获取数据信息
     *
     * @param catalogId
     * @return
     */
    List<Map<String, Object>> getDataSearchInfoByDataType(String catalogId);

    /**
     * 查询导出的数据树列表
     *
     * @param dataTree
     * @return
     */
    List<Map> getExportDataTreeList(DataTree dataTree);

}
