/*
 * Persists and queries vector extraction entries through the MyBatis-Plus base service, matching
 * rows on their apply id, and serves as the parent of the extraction services, which override
 * createLayer and createTaskParams to build export parameters; the base versions of those two
 * return null.
 */
package com.garralin.ns.share.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.mapper.RestServiceVectorDataExtractMapper;
import com.garralin.ns.share.service.IRestVectorDataExtractService;

import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("RestVectorDataExtractBaseServiceImpl")
public class RestVectorDataExtractBaseServiceImpl extends ServiceImpl<RestServiceVectorDataExtractMapper,RestDataExtractInfo> implements IRestVectorDataExtractService{
    /**
     * Runs the insert in a transaction that rolls back on any exception, checked ones included,
     * and returns the save result.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean insertOne(RestDataExtractInfo entity){
        //保存
        return this.save(entity);
    }

    @Override
    public RestDataExtractInfo getOneByApplyId(String applyId) {
        QueryWrapper<RestDataExtractInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestDataExtractInfo::getApplyId,applyId);
        // The single-result getOne fails when more than one row shares the apply id;
        // getListByApplyId returns every matching entry instead.
        return this.getOne(queryWrapper);
    }

    @Override
    public Boolean updateBatch(List<RestDataExtractInfo> dataExtractInfos) {

        // Updates each entry by its primary key one at a time, in list order, and this method
        // declares no transaction of its own; it returns true once the loop finishes, whatever
        // each update reported.
        for (RestDataExtractInfo dataExtractInfo : dataExtractInfos) {
            updateById(dataExtractInfo);
        }

        return true;
    }

    @Override
    public List<RestDataExtractInfo> getListByApplyId(String applyId) {
        QueryWrapper<RestDataExtractInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestDataExtractInfo::getApplyId,applyId);
        return this.list(queryWrapper);
    }

    /**
     * 生成数据抽取图层
     * @param dataExtract
     * @param restServiceApplyInfo 服务申请条目
     * @return
     */
    @Override
    public HashMap<Object,Object> createLayer(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) throws Exception{
        return null;
    }

    @Override
    public JSONObject createTaskParams(RestDataExtractInfo dataServiceTask, RestServiceApplyInfo restServiceApplyInfo) throws Exception {
        return null;
    }
}
