/*
 * Routes data-extraction calls to one of three delegate services and turns an apply's extraction
 * records into a single scheduled task. Each routing call picks a delegate from the records' range
 * type. A lone record with the Wkt range goes to vectorExtract, a lone record of any other range
 * goes to vectorExtractByXZQ, and several records go to the base service. createAndStartTask reads
 * the records and the apply info, then builds the task parameters in either the old single-record
 * format or the combined layer format. It adds the task, then writes the task id back onto every
 * record it read.
 */
package com.garralin.ns.share.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.share.constant.EnumDataExtractionUrl;
import com.garralin.ns.share.constant.EnumExtractTaskType;
import com.garralin.ns.share.constant.EnumRangeType;
import com.garralin.ns.share.constant.EnumXxlTaskType;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.service.IRestDataExtractService;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UnityDataExtractServiceImpl implements IRestDataExtractService {

    /**
     * Callback address put into every combined task parameter that createTaskParam builds.
     */
    @Value("${xxlCallBackUrl}")
    private String callBackUrl;

    @Autowired
    private TaskService taskService;

    @Autowired
    private UnityServiceApplyServiceImpl serviceApplyService;

    @Autowired
    private RestVectorDataExtractByXZQServiceImpl vectorExtractByXZQ;

    @Autowired
    private RestVectorDataExtractServiceImpl vectorExtract;

    /**
     * Base delegate that serves applies with several records and performs the task-id update; the
     * qualifier selects the bean registered under that name.
     */
    @Autowired
    @Qualifier("RestVectorDataExtractBaseServiceImpl")
    private RestVectorDataExtractBaseServiceImpl vectorDataExtractBaseService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestDataExtractInfo entity) {
        // Routes by the entity's own range, not by its applyId, so it works before any record for
        // the apply is stored.
        IRestDataExtractService service = getService(entity);
        return service.insertOne(entity);
    }

    @Override
    public RestDataExtractInfo getOneByApplyId(String applyId) {
        // Returns null when no record exists for the applyId, because getService then finds no
        // delegate.
        IRestDataExtractService service = getService(applyId);
        if(service == null){
            return null;
        }
        return service.getOneByApplyId(applyId);
    }

    @Override
    public Boolean updateBatch(List<RestDataExtractInfo> extractInfos) {
        // The list must be non-empty. The first element's applyId alone picks the delegate for the
        // whole batch, and an empty list makes get(0) throw.
        IRestDataExtractService service = getService(extractInfos.get(0).getApplyId());
        if(service == null){
            return null;
        }
        return service.updateBatch(extractInfos);
    }

    @Override
    public List<RestDataExtractInfo> getListByApplyId(String applyId) {
        IRestDataExtractService service = getService(applyId);
        if(service == null){
            return null;
        }
        return service.getListByApplyId(applyId);
    }

    @Override
    public HashMap<Object,Object> createLayer(RestDataExtractInfo dataExtract,RestServiceApplyInfo restServiceApplyInfo) throws Exception {

       return null;

    }

    @Override
    public JSONObject createTaskParams(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) {
        return null;
    }

    /**
     * 生成并启动任务
     *
     * @param applyId 申请id
     * @return 创建成功/失败
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean createAndStartTask(String applyId) throws Exception {
        // Records come through the routed lookup, so a single record is read by its range's
        // delegate and several records by the base service.
        List<RestDataExtractInfo> dataServiceTask = getListByApplyId(applyId);
        RestServiceApplyInfo restServiceApplyInfo = this.serviceApplyService.getOneById(applyId);
        Task task = new Task();

        task.setStatus(EnumTaskStatus.Init.value);
        task.setCreateTime(new Date());
        task.setName(restServiceApplyInfo.getName());
        task.setGroup(EnumXxlTaskType.DataExtraction.type);
        task.setHandler(EnumDataExtractionUrl.CreateAndStartTask.url);
        task.setAuthor("dataExport");
        task.setDesc("dataExport");
        JSONObject paramJson;
        if(dataServiceTask.size() == 1 && StringUtils.isBlank(dataServiceTask.get(0).getApplyRange())){
            //如果明细数据只有一条数据且applyRange字段没有值,就是原来旧的数据
            paramJson = createTaskParamOld(dataServiceTask.get(0), restServiceApplyInfo);
        }else{
            //新版数据
            paramJson = createTaskParam(dataServiceTask, restServiceApplyInfo);
        }
        task.setParam(paramJson.toJSONString());
        // The task id is read from the task after add, so updateTaskId has to run after this call
        // to link the records to the task that was added.
        Boolean flag = this.taskService.add(task,true);
        updateTaskId(dataServiceTask, task.getId());
        return flag;
    }

    /**
     * 创建统一版的任务参数
     */
    private JSONObject createTaskParam(List<RestDataExtractInfo> extractInfos,RestServiceApplyInfo applyInfo) throws Exception {
        JSONObject jsonObject = new JSONObject();
        ArrayList<Object> layers = new ArrayList<Object>();
        for(RestDataExtractInfo extractInfo : extractInfos){
            //先把数据类型统一转换为枚举值
            EnumExtractTaskType enumByValue = EnumExtractTaskType.getEnumByValues(extractInfo.getDataType());
            // Normalises each record in place before routing. The data type becomes the enum's
            // value, and the format is lower-cased with Locale.ROOT so the result does not depend
            // on the server locale; for example, SHP becomes shp.
            extractInfo.setDataType(enumByValue.value);
            extractInfo.setFormat(extractInfo.getFormat().toLowerCase(Locale.ROOT));

            // Each record is routed on its own, so one apply can mix the Wkt and non-Wkt
            // delegates; their layers are appended in record order into one list.
            IRestDataExtractService service = getService(extractInfo);
            // the record's layers, one per table (and region), keyed by their order
            HashMap<Object, Object> layer = service.createLayer(extractInfo, applyInfo);
            layers.addAll(layer.values());
        }
        jsonObject.put("callBackUrl",callBackUrl);
        jsonObject.put("layers",layers);
        jsonObject.put("ApplicationGUID","YOUR_APPLICATION_GUID");
        return jsonObject;
    }

    /**
     * 更新任务id
     */
    private void updateTaskId(List<RestDataExtractInfo> list, String taskId) {
        // A single update sets the same taskId on every record id in the list.
        List<String> ids = list.stream().map(map -> map.getId()).collect(Collectors.toList());
        vectorDataExtractBaseService.update(Wrappers.lambdaUpdate(RestDataExtractInfo.class)
                .in(RestDataExtractInfo::getId, ids)
                .set(RestDataExtractInfo::getTaskId, taskId));
    }

    /**
     * 根据applyId获取service
     */
    private IRestDataExtractService getService(String applyId){
        List<RestDataExtractInfo> listByApplyId = vectorDataExtractBaseService.getListByApplyId(applyId);
        // Zero records yields null, which the public lookups pass back to their callers as null.
        if(listByApplyId.size() == 0){
            return null;
        } else if (listByApplyId.size() == 1) {
            // With exactly one record, its range picks the delegate, just as for a single entity.
            EnumRangeType rangeType = EnumRangeType.getEnumByValue(listByApplyId.get(0).getRange());
            return getService(rangeType);
        }else{
            // Several records are always handled by the base service, whatever their individual
            // ranges.
            return vectorDataExtractBaseService;
        }
    }

    /**
     * 根据entity的类型获取service
     */
    private IRestDataExtractService getService(RestDataExtractInfo entity){
        EnumRangeType rangeType = EnumRangeType.getEnumByValue(entity.getRange());
        return getService(rangeType);
    }

    /**
     * 根据数据提取类型获取service
     */
    private IRestDataExtractService getService(EnumRangeType rangeType){
        // Any range that is not Wkt goes to the XZQ delegate.
        if(rangeType == EnumRangeType.Wkt){
            return vectorExtract;
        }else{
            return vectorExtractByXZQ;
        }
    }

    /**
     * 创建旧版的任务参数
     */
    private JSONObject createTaskParamOld(RestDataExtractInfo extractInfo,RestServiceApplyInfo applyInfo) throws Exception {
        // Old-format parameters come whole from the delegate's createTaskParams; no callback url
        // or layer list is added here.
        IRestDataExtractService service = getService(extractInfo);
        return service.createTaskParams(extractInfo,applyInfo);
    }

}
