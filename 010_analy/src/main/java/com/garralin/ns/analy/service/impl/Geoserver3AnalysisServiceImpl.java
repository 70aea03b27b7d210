/*
 * Connects the model-based analysis contract to a flow-type analysis engine, reached through the
 * flow, base-info and database services. convertToModel looks up a service record and its
 * parameter metadata by the record's name. It then turns each public parameter into a model
 * parameter with a mapped type. analysis does the reverse: it matches caller values to model
 * parameters by name, converts each value according to its mapped type, and submits the resulting
 * map under the same service name. The remaining methods list flow services by group, translate
 * task status codes, and return task logs. The customAnalysis flag decides whether data sources
 * are registered with the engine before data-bound parameters are sent.
 */
package com.garralin.ns.analy.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.ns.analy.dto.TaskStatusInfoDTO;
import com.garralin.ns.analy.dto.ZxfxParamDTO;
import com.garralin.ns.analy.entity.TbZxfxModel;
import com.garralin.ns.analy.entity.TbZxfxModelParam;
import com.garralin.ns.analy.enums.ModelParamTypeEnum;
import com.garralin.ns.analy.service.AnalysisNewService;
import com.garralin.ns.analy.vo.TbZxfxModelVO;
import com.garralin.ns.analy.vo.ZxfxModelGroupVO;
import com.garralin.ns.analy.vo.ZxfxTaskLogVO;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.service.IDatabaseService;
import com.garralin.ns.geoserver3.service.IFlowService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;
import com.garralin.ns.sys.dto.PageDataResponse;
import com.garralin.ns.sys.dto.PageParam;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the injected services and the customAnalysis flag, so calls do
 * not depend on each other's order.
 */
@Service
public class Geoserver3AnalysisServiceImpl implements AnalysisNewService {


    @Autowired
    private IFlowService flowService;

    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;

    @Autowired
    private IDatabaseService databaseService;

    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    /**
     * Defaults to true when the property is absent. While true, the short-circuit in
     * convertParamValue skips every addDatabase call.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;

    @Override
    public Integer getType() {
        // This constant is also written into every model built by convertToModel through setType.
        return 2;
    }

    @Override
    public TbZxfxModel convertToModel(String serviceId) {
        TbAnalysisBaseInfo baseInfo = tbAnalysisBaseInfoService.findById(serviceId);
        TbZxfxModel model = new TbZxfxModel();
        model.setServiceId(baseInfo.getId());
        model.setName(baseInfo.getAlias());
        model.setDesc(baseInfo.getDesc());
        model.setType(getType());
        // Metadata is fetched by the record's name, not its id, and analysis later submits under
        // that same name.
        ServiceMetadataDAO metadataDAO = flowService.metadata(baseInfo.getName());
        List<TbZxfxModelParam> params = convertToModelParams(metadataDAO.getParamsInfo());
        model.setParams(params);
        return model;
    }

    @Override
    public String analysis(TbZxfxModel model, List<ZxfxParamDTO> params) {
        // The default task name is the model name, a hyphen and the epoch milliseconds, for
        // example "Buffer-123456".
        return analysis(model, params, model.getName() + "-" + System.currentTimeMillis());
    }

    @Override
    public String analysis(TbZxfxModel model, List<ZxfxParamDTO> params, String taskName) {
        Map<String, Object> requestParams = new HashMap<>();
        // A null or empty name gets the same default form as the two-argument overload.
        if(StringUtils.isEmpty(taskName)) {
            taskName = model.getName() + "-" + System.currentTimeMillis();
        }
        // Parameters built by convertToModelParams never carry the names taskName or taskDesc, so
        // the loop below cannot overwrite these two entries with them.
        requestParams.put("taskName", taskName);
        requestParams.put("taskDesc", model.getDesc());
        // Each model parameter is matched to a caller value by name. Parameters with no matching
        // value, or with an unknown type, are left out of the request.
        for (TbZxfxModelParam modelParam : model.getParams()) {
            convertParamValue(requestParams, model, modelParam, params);
        }
        // The service record is resolved only after all values are converted, so a failed data
        // source registration throws before this lookup.
        TbAnalysisBaseInfo baseInfo = tbAnalysisBaseInfoService.findById(model.getServiceId());
        if(baseInfo == null){
            throw new RuntimeException("模型服务没有找到，请重新配置");
        }
        // The string the flow service returns is passed back to the caller unchanged.
        return flowService.analysis(requestParams, baseInfo.getName());
    }

    @Override
    public List<ZxfxModelGroupVO> getModelList(String name) {
        // Only records of type "flow" are listed. The name filter is a case-sensitive substring
        // match on the alias.
        List<TbAnalysisBaseInfo> lstBaseInfos = tbAnalysisBaseInfoService.findByType("flow");
        if(!StringUtils.isEmpty(name)){
            lstBaseInfos = lstBaseInfos.stream().filter(p -> p.getAlias().contains(name)).collect(Collectors.toList());
        }
        //获取所有的模型
        List<TbZxfxModelVO> models = lstBaseInfos.stream().map(m -> TbZxfxModelVO.builder()
                .id(m.getId()).name(m.getAlias())
                .groupId(m.getGroup())
                .build()).collect(Collectors.toList());
        //根据分组转换
        Map<String, List<TbZxfxModelVO>> map = models.stream().collect(Collectors.groupingBy(TbZxfxModelVO::getGroupId));
        // Collectors.groupingBy builds a hash map, so the order of the groups is not defined. A
        // record with a null group makes groupingBy throw.
        List<ZxfxModelGroupVO> lstModelGroups = new ArrayList<>();
        for(Map.Entry<String, List<TbZxfxModelVO>> entry: map.entrySet()){
            // Each group's id, name and description are all the raw group key.
            lstModelGroups.add(ZxfxModelGroupVO.builder()
                    .id(entry.getKey())
                    .name(entry.getKey())
                    .desc(entry.getKey())
                    .models(entry.getValue())
                    .build());
        }
        return lstModelGroups;
    }

    @Override
    public TaskStatusInfoDTO getAnalysisInfo(String analysisId) {
        // A missing task yields null rather than an exception.
        TbAnalysisTask task = flowService.task(analysisId);
        if(task == null){
            return null;
        }
        // The int cast drops any fractional part of the progress, so 42.7 becomes 42. Times are
        // converted in the JVM's default time zone.
        TaskStatusInfoDTO statusInfo = TaskStatusInfoDTO.builder()
                .progress((int) task.getProgress())
                .analysisId(analysisId)
                .startTime(LocalDateTime.ofInstant(task.getStartTime().toInstant(), ZoneId.systemDefault()))
                .build();
        // The end time is set only when the engine reports one, so an unfinished task keeps a null
        // end time.
        if(task.getEndTime() != null){
            statusInfo.setEndTime(LocalDateTime.ofInstant(task.getEndTime().toInstant(), ZoneId.systemDefault()));
        }
        // Engine codes map as follows: 0 becomes 1, -1 becomes 2, 200 becomes 3, and any other
        // code, null included, becomes 4.
        if(Objects.equals(task.getStatus(),0)){
            statusInfo.setStatus(1);
        }else if(Objects.equals(task.getStatus(),-1)){
            statusInfo.setStatus(2);
        }else if(Objects.equals(task.getStatus(),200)){
            statusInfo.setStatus(3);
        }else{
            statusInfo.setStatus(4);
        }
        return statusInfo;
    }

    @Override
    public PageDataResponse<ZxfxTaskLogVO> queryLogInfo(PageParam pageParam, String analysisId) throws Exception {
        // The whole log list goes into one result, with no paging applied.
        PageDataResponse response=new PageDataResponse();
        List<TbAnalysisTaskLog> logs = flowService.logs(analysisId);
        List<ZxfxTaskLogVO> collect = logs.stream().map(m -> {
            ZxfxTaskLogVO build = ZxfxTaskLogVO.builder().id(m.getId()).message(m.getLog()).taskId(m.getTaskId()).build();
            // Log times use the JVM's default time zone, the same as task times.
            build.setTime(m.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            return build;
        }).collect(Collectors.toList());
        // The list is reversed in place, so logs [a, b, c] from the engine are returned as [c, b,
        // a].
        Collections.reverse(collect);
        response.setResult(collect);
        return response;
    }

    /**
     * 模型参数转换
     * @param paramInfos
     * @return
     */
    private List<TbZxfxModelParam> convertToModelParams(List<ServiceMetadataDAO.ParamInfo> paramInfos){
        List<TbZxfxModelParam> params = new ArrayList<>();
        // The seven names skipped below never become model parameters, so the caller cannot supply
        // values for them. taskName and taskDesc are set by analysis itself.
        for(ServiceMetadataDAO.ParamInfo m : paramInfos){
            //忽略内部参数
            if("analysisID".equals(m.getName()) || "applicationGUID".equals(m.getName())
                || "taskName".equals(m.getName()) || "taskDesc".equals(m.getName())
                || "async".equals(m.getName()) || "ReturnOutputTable".equals(m.getName())
                || "sffhtx".equals(m.getName())){
                continue;
            }
            TbZxfxModelParam param = new TbZxfxModelParam();
            param.setName(m.getName());
            // The mapped type drives value conversion in convertParamValue. The engine's own type
            // and alias are kept alongside it in originType and originAlias.
            param.setType(convertType(m.getType()));
            param.setOriginType(m.getType());
            param.setGroup(m.getGroup());
            param.setAlias(m.getAlias());
            param.setOriginAlias(m.getAlias());
            param.setGroup(m.getGroup());
            param.setDesc(m.getDescription());
            // Every parameter starts enabled. The required flag is stored as 1 or 0.
            param.setEnable(1);
            param.setOrder(m.getOrder());
            param.setRequired(m.isRequired() ? 1: 0);
            param.setDefaultValue(m.getDefaultValue());
            // The tag must be JSON object text. Only non-empty source and suffix keys are copied
            // into contentSet, so {"source":"ds","suffix":"_r","x":1} becomes
            // {"source":"ds","suffix":"_r"}. A tag with neither key becomes "{}".
            if(!StringUtils.isEmpty(m.getTag())){
                JSONObject tagObj = JSON.parseObject(m.getTag());
                param.setPrecondition(tagObj.getString("precondition"));
                //数据集
                JSONObject contentSetObj = new JSONObject();
                String source = tagObj.getString("source");
                if(!StringUtils.isEmpty(source)){
                    contentSetObj.put("source", source);
                }
                String suffix = tagObj.getString("suffix");
                if(!StringUtils.isEmpty(suffix)){
                    contentSetObj.put("suffix", suffix);
                }
                param.setContentSet(contentSetObj.toJSONString());
            }
            // The complete metadata entry is kept as JSON text alongside the extracted fields.
            param.setParam(JSON.toJSONString(m));
            params.add(param);
        }
        return params;
    }

    /**
     * 参数类型的转换
     * @param type
     * @return
     */
    private String convertType(String type){
        // The checks are exact, case-sensitive string matches tried in order. Any type that is
        // unmatched or null falls through to the String type, so "MultiString" and "Foo" both map
        // the same way.
        String onemap4Type = null;
        if("Boolean".equals(type)){
            onemap4Type = ModelParamTypeEnum.Boolean.type;
        }else if("String".equals(type)
                || "MultiString".equals(type)){
            onemap4Type = ModelParamTypeEnum.String.type;
        }else if("Number".equals(type)){
            onemap4Type = ModelParamTypeEnum.Numeric.type;
        }else if("Timestamp".equals(type)){
            onemap4Type = ModelParamTypeEnum.Datetime.type;
        }else if("Database".equals(type)
                || "SDatabase".equals(type) || "RDatabase".equals(type)){
            // The three database kinds all collapse into SDatebase, which convertParamValue may
            // register as a data source.
            onemap4Type = ModelParamTypeEnum.SDatebase.type;
        }else if("Table".equals(type) || "Layer".equals(type) || "LayerOrTable".equals(type)){
            // Table and layer types become Node, whose values are catalog node ids resolved when
            // the analysis is submitted.
            onemap4Type = ModelParamTypeEnum.Node.type;
        }else if("Filed".equals(type) || "CaculateFiled".equals(type)){
            onemap4Type = ModelParamTypeEnum.Field.type;
        } else if("Fields".equals(type) || "CaculateFileds".equals(type)){
            onemap4Type = ModelParamTypeEnum.Fields.type;
        } else if("WhereClause".equals(type) || "SQL".equals(type)){
            onemap4Type = ModelParamTypeEnum.WhereClause.type;
        } else if("SpatialBlocks".equals(type) || "SpatialBlock".equals(type)){
            onemap4Type = ModelParamTypeEnum.SpatialRange.type;
        } else if("StatFileds".equals(type)){
            onemap4Type = ModelParamTypeEnum.StatField.type;
        } else if("QueryFileds".equals(type)){
            onemap4Type = ModelParamTypeEnum.GroupField.type;
        }else if("ShareFile".equals(type)){
            onemap4Type = ModelParamTypeEnum.ShareFile.type;
        }else if("ShareResultFile".equals(type)){
            onemap4Type = ModelParamTypeEnum.ShareResultFile.type;
        }else if("ShareResultDirectory".equals(type)){
            onemap4Type = ModelParamTypeEnum.ShareResultDirectory.type;
        }
        else {
            onemap4Type = ModelParamTypeEnum.String.type;
        }
        return onemap4Type;
    }

    /**
     *  值的转换：按参数类型把前端传进来的值转换为分析服务所需的请求参数
     * @param requestParams
     * @param modelParam
     */
    private void convertParamValue(Map<String, Object> requestParams, TbZxfxModel model, TbZxfxModelParam modelParam, List<ZxfxParamDTO> params){
        ModelParamTypeEnum paramType = ModelParamTypeEnum.getEnumByType(modelParam.getType());
        // Only the first caller value with a matching name is used, and later duplicates are
        // ignored.
        Optional<ZxfxParamDTO> optional = params.stream().filter(p -> Objects.equals(modelParam.getName(), p.getName())).findFirst();
        if(paramType == ModelParamTypeEnum.Unknown || optional == null || !optional.isPresent()){
            return;
        }
        // Every value arrives as a string and is reshaped only by the cases below.
        String originValue = optional.get().getValue();
        switch (paramType){
            case SDatebase:
                // When customAnalysis is false, the value is registered as a data source first. A
                // failed registration throws and aborts the whole analysis call.
                if(!customAnalysis && !databaseService.addDatabase(originValue)){
                    throw new RuntimeException("分析服务引擎：新增数据源失败");
                }else {
                    requestParams.put(modelParam.getName(), originValue);
                }
                break;
            case Node:
            case ComboYearNode:
                // The value is treated as a catalog node id. The node must be a data node whose
                // dataset is a feature class, or the casts throw ClassCastException.
                ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(originValue);
                ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO)resCatalogNodeDTO;
                FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
                // When registration is enabled, it is the dataset's data source key that gets
                // registered, not the node id.
                if(!customAnalysis && !databaseService.addDatabase(resCatalogDataNodeDTO.getDataset().getDsKey())){
                    throw new RuntimeException("分析服务引擎：新增数据源失败");
                }else {
                    // A source name in contentSet adds an extra request entry. For example, a
                    // source of "inputDb" puts the dataset's key under "inputDb", while the
                    // parameter itself receives the feature class name.
                    if(!StringUtils.isEmpty(modelParam.getContentSet())){
                        JSONObject contentSetObj = JSON.parseObject(modelParam.getContentSet());
                        String source = contentSetObj.getString("source");
                        if(!StringUtils.isEmpty(source)){
                            requestParams.put(source, resCatalogDataNodeDTO.getDataset().getDsKey());
                        }
                    }
                    requestParams.put(modelParam.getName(), featureDatasetDTO.getName());
                }
                break;
            case SpatialRange:
                requestParams.put(modelParam.getName(), originValue);
                break;
            case GroupField:
            case StatField:
                // The value must be JSON array text, such as ["a","b"]. It is sent as an array,
                // not a string.
                JSONArray array = JSONObject.parseArray(originValue);
                requestParams.put(modelParam.getName(), array);
                break;
            case ShareFile:
            case ShareResultFile:
            case ShareDirectory:
            case ShareResultDirectory:
                String filePath = originValue;
                // One pair of surrounding double quotes is removed, so "\"/data/x\"" becomes
                // /data/x. Inner quotes and one-sided quotes are kept.
                if(StringUtils.isNotBlank(filePath) && filePath.length()>=2 && filePath.startsWith("\"") && filePath.endsWith("\"")){
                    filePath = filePath.substring(1, filePath.length()-1);
                }
                requestParams.put(modelParam.getName(), filePath);
                break;
            // All other types, such as Boolean, Numeric or WhereClause, pass through as the raw
            // string without parsing.
            default:
                requestParams.put(modelParam.getName(), originValue);
        }
    }


}
