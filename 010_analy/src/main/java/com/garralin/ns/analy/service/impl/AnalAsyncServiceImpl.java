/*
 * Runs task bookkeeping on the oneMapThreadPoolTaskExecutor pool, since the class-level @Async
 * covers every public method. updateTaskManageBatch registers output tables of successful tasks as
 * datasets, writes the resulting db keys and dataset ids back into the stored parameter JSON and
 * saves each task. deleteTaskManageBatch removes tasks by id. Atlas models register directly from
 * the output value; other models find their database key through a source parameter named in the
 * output parameter's content set.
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
import com.garralin.ns.analy.service.AnalAsyncService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Async("oneMapThreadPoolTaskExecutor")
public class AnalAsyncServiceImpl implements AnalAsyncService {
    @Autowired
    private TbZxfxTaskManageMapper zxfxTaskManageMapper;
    @Autowired
    private TbZxfxModelMapper zxfxModelMapper;
    @Autowired
    private TbZxfxModelParamMapper tbZxfxModelParamMapper;
    @Autowired
    private GeoDatabaseService geoDatabaseService;

    /**
     * Handles tasks one at a time. A registration failure only writes a note into bz, and the task
     * is still saved with whatever registration had already changed.
     */
    @Override
    public void updateTaskManageBatch(List<TbZxfxTaskManage> list) {
        for (TbZxfxTaskManage manage : list) {
            String analysisParams = manage.getAnalysisParams();
            TbZxfxModel model = zxfxModelMapper.queryModelByToolId(manage.getToolId());
            List<ZxfxParamDTO> zxfxParams = JSON.parseArray(analysisParams, ZxfxParamDTO.class);
            if (TaskStatusEnum.SUCCESS.value.equals(manage.getStatus())) {
                // 元数据注册
                try {
                    register(zxfxParams, model);
                } catch (Exception e) {
                    manage.setBz("元数据注册失败！【" + e.getMessage() + "】");
                }
            }

            // Re-serialising here keeps the dbKey and datasetId that register set on the parsed
            // DTOs.
            manage.setAnalysisParams(JSON.toJSONString(zxfxParams));

            zxfxTaskManageMapper.updateById(manage);
        }
    }

    @Override
    public void deleteTaskManageBatch(List<String> ids) {
        // A null or empty id list is skipped without touching the mapper.
        if (ids != null && ids.size() > 0) {
            zxfxTaskManageMapper.deleteBatchIds(ids);
        }
    }

    /**
     * Only Output_LayerTable parameters are registered; all others pass through unchanged.
     */
    private void register(List<ZxfxParamDTO> zxfxParams, TbZxfxModel model) {
        for (ZxfxParamDTO param : zxfxParams) {
            if (ModelParamTypeEnum.Output_LayerTable.type.equals(param.getType())) {

                if (ModelTypeEnum.ATLAS.value == model.getType()) {
                    atlasRegister(param);
                    continue;
                }

                // geoserver：元数据注册及数据同步
                geoserverRegister(param, model, zxfxParams);
            }

        }

    }

    /**
     * Looks up the stored parameter by model id and name. Its contentSet JSON names, under source,
     * another submitted parameter whose value is the database key. The output value is used
     * unchanged as the table name.
     */
    private void geoserverRegister(ZxfxParamDTO param, TbZxfxModel model, List<ZxfxParamDTO> params) {

        // 获取工具对应参数
        TbZxfxModelParam modelParam = tbZxfxModelParamMapper.selectOne(Wrappers.lambdaQuery(TbZxfxModelParam.class).eq(TbZxfxModelParam::getModelId, model.getId()).eq(TbZxfxModelParam::getName, param.getName()));

        String contentSet = modelParam.getContentSet();

        JSONObject json = JSON.parseObject(contentSet);

        String paramName = json.getString("source");

        ZxfxParamDTO dto = params.stream().filter(f -> f.getName().equals(paramName)).findFirst().orElse(null);

        // 元数据注册及数据同步
        String datasetId = geoDatabaseService.synchronizeDataset(dto.getValue(), param.getValue());

        // 更新数据到输入参数中
        param.setDbKey(dto.getValue());
        param.setDatasetId(datasetId);

    }

    /**
     * The value reads "dbKey,...,table": the first item is the key and the last is the table, so
     * "pg1,roads" registers roads in pg1. A blank value is skipped.
     */
    private void atlasRegister(ZxfxParamDTO param) {

        String value = param.getValue();

        if (StringUtils.isNotBlank(value)) {
            String[] split = value.split(",");

            String tableName = split[split.length - 1];
            String dbKey = split[0];

            String datasetId = geoDatabaseService.synchronizeDataset(dbKey, tableName);

            param.setDbKey(dbKey);
            param.setDatasetId(datasetId);
        }
    }

}
