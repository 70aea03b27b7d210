package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.SuperimposedStatisticalRecord;

import java.util.Map;

/**
 * 套合统计记录服务接口
 */
public interface SuperimposedStatisticalRecordService extends IService<SuperimposedStatisticalRecord> {

    /**
     * 新增套合统计记录
     *
     * @param superimposedStatisticalRecord 套合记录实体
     * @return object
     * @throws Exception Exception
     */
    Object addSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception;

    /**
     * 删除该业务的所有统计记录
     *
     * @param superimposedStatisticalRecord SuperimposedStatisticalRecord
     * @throws Exception Exception
     */
    void deleteSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception;

    /**
     * 获取当前业务的历史统计记录表
     *
     * @param superimposedStatisticalRecord SuperimposedStatisticalRecord
     * @return iPage
     * @throws Exception Exception
     */
    IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception;

    /**
     * 判断是否已存在统计记录
     *
     * @param superimposedStatisticalRecord 套合记录实体
     * @return SuperimposedStatisticalRecord
     * @throws Exception Exception
     */
    SuperimposedStatisticalRecord judgeIsRecExist(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception;

    /**
     * 构建套合操作参数
     *
     * @param superimposedStatisticalRecord 套合业务记录实体
     * @return map
     * @throws Exception Exception
     */
    Map<String, Object> buildQueryParam(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception;
}
