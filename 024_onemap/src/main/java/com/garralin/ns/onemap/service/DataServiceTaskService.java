/*
 * Declares the service contract for data service call tasks on top of MyBatis-Plus IService, which
 * supplies generic CRUD for DataServiceTask rows. Its methods cover a task's course: creating it
 * for a user, counting and listing tasks by status, reviewing one, resolving and checking its
 * download path, recording downloads and marking it read. Several methods carry Spring
 * @Transactional, and where rollbackFor = Exception.class is set, checked exceptions roll back
 * too.
 */
package com.garralin.ns.onemap.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataServiceTask;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据服务调用 服务类
 * </p>
 *
 */
public interface DataServiceTaskService extends IService<DataServiceTask> {

    /**
     * Creates a task for the given user; because rollbackFor covers Exception, a checked exception
     * thrown here undoes the transaction's writes, not only a runtime one.
     */
    @Transactional(rollbackFor = Exception.class)
    String addDataServiceTask(BizRequestParamDTO bizRequestParamDTO, SysUser user) throws Exception;

    /**
     * 统计待审批、取数成功、取数失败待状态的数据
     * @param bizRequestParamDTO
     * @return
     */
    List<Map<String,Object>> dataServiceTaskOverview(BizRequestParamDTO bizRequestParamDTO);

    /**
     * Returns one page of tasks as a MyBatis-Plus IPage, which carries the page's records together
     * with paging totals.
     */
    IPage<DataServiceTask> searchDataServiceTaskPage(BizRequestParamDTO bizRequestParamDTO) throws Exception;

    /**
     * 查询单条数据服务调用记录
     * @param bizRequestParamDTO
     * @return
     */
    Map<String,Object> searchOneDataServiceTask(BizRequestParamDTO bizRequestParamDTO);

    /**
     * 根据资源名称、用户id筛选资源，并加上下载量属性
     * @param bizRequestParamDTO
     * @return
     */
    List<Map<String,Object>> listDataServiceTaskByProperty(BizRequestParamDTO bizRequestParamDTO);

    /**
     * 0：待审批
     * 1：审批通过，取数成功
     * 2：审批不通过，无法获取路径，取数失败
     * 3：审批通过，取数失败
     * @param bizRequestParamDTO
     * @param user
     */
    @Transactional
    void checkDataServiceTask(BizRequestParamDTO bizRequestParamDTO,SysUser user) throws Exception;

    JSONObject getDataExactionDownLoadUrl(BizRequestParamDTO bizRequestParamDTO) throws Exception;

    /**
     * 判断文件路径信息是否还在有效期
     * @param bizRequestParamDTO
     * @return
     */
    DataServiceTask judgeFileDownloadValidity(BizRequestParamDTO bizRequestParamDTO) throws Exception;

    /**
     * 免费下载
     * @param dataServiceTask
     * @param bizRequestParamDTO
     */
    @Transactional(rollbackFor = Exception.class)
    void saveDownloadState(DataServiceTask dataServiceTask,BizRequestParamDTO bizRequestParamDTO);

    /**
     * 标记已读
     * @param bizRequestParamDTO
     */
    @Transactional(rollbackFor = Exception.class)
    void updateReadById(BizRequestParamDTO bizRequestParamDTO) throws Exception;
}
