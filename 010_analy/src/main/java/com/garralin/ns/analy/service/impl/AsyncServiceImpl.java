/*
 * Runs task-record maintenance asynchronously on the "oneMapThreadPoolTaskExecutor" pool, because
 * the class-level @Async applies to every public method. A batch update walks each task. For tasks
 * whose status is SUCCESS, it registers every output layer-table parameter with GeoDatabaseService
 * and writes the returned dataset id back into the parsed parameter list. That list is then
 * re-serialised into the task and saved by id. Atlas-type models read the database key and table
 * name from the parameter value itself. Other models find a source parameter named in the model
 * parameter's content set.
 */
package com.garralin.ns.analy.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.ns.analy.dto.ZxfxParamDTO;
import com.garralin.ns.analy.entity.TbZxfxModel;
import com.garralin.ns.analy.entity.TbZxfxModelParam;
import com.garralin.ns.analy.entity.TbZxfxTaskManage;
import com.garralin.ns.analy.enums.ModelParamTypeEnum;
import com.garralin.ns.analy.enums.ModelTypeEnum;
import com.garralin.ns.analy.enums.TaskStatusEnum;
import com.garralin.ns.analy.mapper.TbZxfxModelMapper;
import com.garralin.ns.analy.mapper.TbZxfxModelParamMapper;
import com.garralin.ns.analy.mapper.TbZxfxTaskManageMapper;
import com.garralin.ns.analy.service.AsyncService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Async("oneMapThreadPoolTaskExecutor")
public class AsyncServiceImpl implements AsyncService {

    @Autowired
    private TbZxfxTaskManageMapper zxfxTaskManageMapper;

    @Autowired
    private TbZxfxModelMapper zxfxModelMapper;

    @Autowired
    private TbZxfxModelParamMapper tbZxfxModelParamMapper;

    @Autowired
    private GeoDatabaseService geoDatabaseService;
    @Override
    public void updateTaskManageBatch(List<TbZxfxTaskManage> list){

        // Each task is handled and saved on its own. The model is looked up by the task's tool id,
        // and the stored JSON params are parsed into DTOs so registration can set dataset ids on
        // them in place.
        for(TbZxfxTaskManage manage : list) {
            String analysisParams = manage.getAnalysisParams();
            TbZxfxModel model = zxfxModelMapper.queryModelByToolId(manage.getToolId());
            List<ZxfxParamDTO> zxfxParams = JSON.parseArray(analysisParams, ZxfxParamDTO.class);
            if(TaskStatusEnum.SUCCESS.value.equals(manage.getStatus())){
                try {
                    // A registration failure only adds a remark to the task and does not stop the
                    // loop. Dataset ids set before the failure are still saved below.
                    register(zxfxParams,model);
                }catch (Exception e){
                    manage.setBz("元数据注册失败！【"+e.getMessage()+"】");
                }
            }
            // Serialising the list again is what stores the dataset ids that register wrote; for
            // tasks that did not succeed, the params just round-trip.
            manage.setAnalysisParams(JSON.toJSONString(zxfxParams));
            zxfxTaskManageMapper.updateById(manage);
        }
    }

    @Override
    public void deleteTaskManageBatch(List<String> ids){
        // A null or empty id list skips the delete call entirely.
        if(ids!=null && ids.size()>0){
            zxfxTaskManageMapper.deleteBatchIds(ids);
        }
    }

    private void register(List<ZxfxParamDTO> zxfxParams,TbZxfxModel model){
        for (ZxfxParamDTO param : zxfxParams) {
            // Only output layer-table parameters are registered, and the model's type picks the
            // route.
            if(ModelParamTypeEnum.Output_LayerTable.type.equals(param.getType())){
                if(ModelTypeEnum.ATLAS.value==model.getType().intValue()){
                    //业务图集模型注册元数据
                    atlasRegister(param);
                }else{
                    //常规模型注册元数据
                    geoserverRegister(param, model,zxfxParams);
                }
            }
        }
    }

    /**
     * 业务注册
     * @param param
     */
    private void geoserverRegister(ZxfxParamDTO param, TbZxfxModel model,List<ZxfxParamDTO> params){
        TbZxfxModelParam modelParam = tbZxfxModelParamMapper.selectOne(Wrappers
                .lambdaQuery(TbZxfxModelParam.class)
                .eq(TbZxfxModelParam::getModelId, model.getId())
                .eq(TbZxfxModelParam::getName, param.getName()));
        String contentSet = modelParam.getContentSet();
        JSONObject json = JSON.parseObject(contentSet);
        // The content set's "source" key names another parameter of the same task. That
        // parameter's value becomes the first argument to synchronizeDataset, and this parameter's
        // value the second.
        String paramName = json.getString("source");
        ZxfxParamDTO dto = params.stream().filter(f -> f.getName().equals(paramName)).findFirst().orElse(null);
        String datasetId = geoDatabaseService.synchronizeDataset(dto.getValue(),param.getValue());
        param.setDatasetId(datasetId);
    }

    /**
     * inputParam:  oic数据库连接,表名
     *
     * @param param
     */
    private void atlasRegister(ZxfxParamDTO param) {
        String value = param.getValue();
        if(StringUtils.isNotBlank(value)){
            // The value is comma-separated: the first part is the database key and the last part
            // is the table name, so "db1,schema,t1" gives key db1 and table t1.
            String[] split = value.split(",");
            String tableName = split[split.length-1];
            String dbKey = split[0];
            String datasetId = geoDatabaseService.synchronizeDataset(dbKey,tableName);
            param.setDatasetId(datasetId);
        }
    }
}
