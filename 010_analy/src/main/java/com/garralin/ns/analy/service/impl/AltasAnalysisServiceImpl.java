/*
 * Adapts the Atlas analysis server to the AnalysisNewService contract. Every remote call goes
 * through getHttp, which prepends the Atlas base URL read from a system parameter, and getResult,
 * which rejects any non-200 HTTP status or non-200 envelope code and returns the envelope's data
 * element. convertToModel fetches a service description and its parameter groups, narrows the
 * parameter metas with paramFilter and maps them to model parameters. analysis later turns user
 * values for those parameters into svcRequestArgs and submits a task, resolving output tables to
 * JDBC-style strings and catalog nodes to dataset references. getAnalysisInfo and queryLogInfo
 * poll that task's status and its log pages.
 */
package com.garralin.ns.analy.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamGroupDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.analy.constant.AtlasConstant;
import com.garralin.ns.analy.dto.AtlasParamTypeDTO;
import com.garralin.ns.analy.dto.TaskStatusInfoDTO;
import com.garralin.ns.analy.dto.ZxfxParamDTO;
import com.garralin.ns.analy.dto.ZxfxParamGroupDTO;
import com.garralin.ns.analy.entity.TbZxfxModel;
import com.garralin.ns.analy.entity.TbZxfxModelParam;
import com.garralin.ns.analy.enums.DataBaseType;
import com.garralin.ns.analy.enums.EnumValueType;
import com.garralin.ns.analy.enums.ModelParamTypeEnum;
import com.garralin.ns.analy.enums.TaskStatusEnum;
import com.garralin.ns.analy.service.AnalysisNewService;
import com.garralin.ns.analy.vo.TbZxfxModelVO;
import com.garralin.ns.analy.vo.ZxfxModelGroupVO;
import com.garralin.ns.analy.vo.ZxfxTaskLogVO;
import com.garralin.ns.geoserver3.service.IDatabaseService;
import com.garralin.ns.sys.dto.PageDataResponse;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.enums.SysParamGroupEnum;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AltasAnalysisServiceImpl implements AnalysisNewService {

    @Autowired
    private DataSourceService dataSourceService;
    @Autowired
    private SysParamsService sysParamsService;
    @Autowired
    private IDatabaseService databaseService;
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    /**
     * Constant type code that convertToModel stamps onto every model it builds.
     */
    @Override
    public Integer getType() {
        return 1;
    }

    /**
     * Builds an unsaved model from the Atlas service description, mapping id, alias and desc to
     * serviceId, name and desc. Parameters are resolved only when publicParamMetas is non-empty;
     * otherwise the model gets an empty parameter list.
     */
    @Override
    public TbZxfxModel convertToModel(String serviceId) {

        JSONObject result = getModelInfo(serviceId);

        TbZxfxModel model = new TbZxfxModel();
        model.setServiceId(result.getString("id"));
        model.setName(result.getString("alias"));
        model.setDesc(result.getString("desc"));
        model.setType(getType());
        model.setRegisterTime(new Date());
        List<JSONObject> list = result.getJSONArray("publicParamMetas") == null ? new ArrayList<>() : result.getJSONArray("publicParamMetas").toJavaList(JSONObject.class);
        if (list.size() > 0) {
            // The group lookup is a second HTTP call, made only when there are metas to classify.
            List<ZxfxParamGroupDTO> group = getModelParamGroup(serviceId);
            list = paramFilter(result.getJSONArray("argjson"), list);
            model.setParams(convertToModelParams(list, group));
        } else {
            model.setParams(new ArrayList<>());
        }
        return model;
    }

    @Override
    public String analysis(TbZxfxModel model, List<ZxfxParamDTO> analysisParam) {
        return analysis(model, analysisParam, null);
    }

    /**
     * Submits a task to the analysis path followed by the service name. The name comes from a
     * fresh service lookup, not from the stored model. Returns the taskId from the response data.
     */
    @Override
    public String analysis(TbZxfxModel model, List<ZxfxParamDTO> analysisParam, String taskName) {

        JSONObject modelInfo = getModelInfo(model.getServiceId());

        String name = modelInfo.getString("name");

        String url = AtlasConstant.Api.POST_ATLAS_ANALYSIS + "/" + name;

        HttpRequest http = getHttp(Method.POST, url);

        SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail(AtlasConstant.SYS_PARAM_GROUP_ATLAS_TASK_ADVANCED_SETTING);

        // Priority, strategy and queue come from the advanced task setting group. Each key must be
        // present and hold an integer string, because Optional.get and Integer.parseInt throw
        // otherwise.
        SysParamDTO strategyParamDTO = sysParamGroupDTO.getParams().stream().filter(p -> Objects.equals(p.getKey(), AtlasConstant.SYS_PARAM_ATLAS_TASK_STRATEGY)).findFirst().get();

        SysParamDTO priorityParamDTO = sysParamGroupDTO.getParams().stream().filter(p -> Objects.equals(p.getKey(), AtlasConstant.SYS_PARAM_ATLAS_TASK_PRIORITY)).findFirst().get();

        SysParamDTO queueParamDTO = sysParamGroupDTO.getParams().stream().filter(p -> Objects.equals(p.getKey(), AtlasConstant.SYS_PARAM_ATLAS_TASK_QUEUE)).findFirst().get();

        HashMap<String, Object> map = new HashMap<>();

        map.put("priority", Integer.parseInt(priorityParamDTO.getValue()));
        map.put("strategy", Integer.parseInt(strategyParamDTO.getValue()));
        map.put("queue", Integer.parseInt(queueParamDTO.getValue()));

        // A blank task name defaults to the model name, a hyphen and the current epoch
        // milliseconds. For example, model "Buffer" gives "Buffer-" followed by that number.
        if (StringUtils.isEmpty(taskName)) {
            taskName = model.getName() + "-" + System.currentTimeMillis();
        }

        map.put("taskName", taskName);

        // getAnalysisParam rewrites values on the passed DTOs in place, so the caller's list holds
        // the converted values afterwards.
        map.put("svcRequestArgs", getAnalysisParam(analysisParam, model.getParams()));

        http.body(JSON.toJSONString(map));

        JSONObject result = (JSONObject) getResult(http);

        return result.getString("taskId");
    }

    /**
     * Searches services by name, groups the hits by categoryId and attaches each group to the
     * matching category from getModelCatalog. A category with no hits gets a null model list,
     * because map.get returns null. A hit whose categoryId matches no category is dropped. Every
     * hit needs a categoryId, since groupingBy rejects null keys.
     */
    @Override
    public List<ZxfxModelGroupVO> getModelList(String name) {

        HttpRequest http = getHttp(Method.GET, AtlasConstant.Api.GET_SERVICE_SEARCH);
        http.form("name", name);
        JSONObject result = (JSONObject) getResult(http);
        List<JSONObject> list = result.getJSONArray("items") == null ? new ArrayList<>() : result.getJSONArray("items").toJavaList(JSONObject.class);
        List<TbZxfxModelVO> models = list.stream().map(m -> TbZxfxModelVO.builder().id(m.getString("id")).name(m.getString("alias")).groupId(m.getString("categoryId")).build()).collect(Collectors.toList());
        Map<String, List<TbZxfxModelVO>> map = models.stream().collect(Collectors.groupingBy(TbZxfxModelVO::getGroupId));
        List<ZxfxModelGroupVO> modelCatalog = getModelCatalog();
        modelCatalog.forEach(f -> f.setModels(map.get(f.getId())));
        return modelCatalog;
    }

    /**
     * Keeps only the metas named in argjson. Each argjson entry is a group: its id must equal a
     * meta's categoryId and its children list the names to keep. Entries without children are
     * skipped. Example: group {id:"g1", children:[{name:"a"}]} keeps {categoryId:"g1", name:"a"}
     * but drops {categoryId:"g2", name:"a"}. A null or empty argjson returns the input list
     * itself, unfiltered.
     */
    private List<JSONObject> paramFilter(JSONArray argjson, List<JSONObject> params) {
        List<JSONObject> result = new ArrayList<>();
        if (argjson != null && argjson.size() > 0) {
            List<com.alibaba.fastjson2.JSONObject> objectList = argjson.toJavaList(com.alibaba.fastjson2.JSONObject.class);
            for (com.alibaba.fastjson2.JSONObject json : objectList) {
                com.alibaba.fastjson2.JSONArray children = json.getJSONArray("children");
                if (children != null) {
                    List<com.alibaba.fastjson2.JSONObject> list = children.toJavaList(com.alibaba.fastjson2.JSONObject.class, new JSONReader.Feature[0]);
                    List<String> name = list.stream().map(m -> m.getString("name")).collect(Collectors.toList());
                    String groupId = json.getString("id");
                    List<JSONObject> collect = params.stream().filter(f -> groupId.equals(f.getString("categoryId")) && name.contains(f.getString("name"))).collect(Collectors.toList());
                    result.addAll(collect);
                }
            }
        } else {
            result = params;
        }
        return result;
    }

    /**
     * Loads every parameter group of the service. actionId becomes vid, which convertToModelParams
     * matches against a meta's categoryId.
     */
    private List<ZxfxParamGroupDTO> getModelParamGroup(String serviceId) {

        HttpRequest http = getHttp(Method.GET, AtlasConstant.Api.GET_SERVICE_ALLPARAMS);

        http.form("id", serviceId);

        JSONObject result = (JSONObject) getResult(http);

        List<JSONObject> list = result.getJSONArray("items") == null ? new ArrayList<>() : result.getJSONArray("items").toJavaList(JSONObject.class);

        return list.stream().map(m -> {
            ZxfxParamGroupDTO build = ZxfxParamGroupDTO.builder().vid(m.getString("actionId")).build();
            String name = m.getString("jobName");
            // jobName loses its last hyphen suffix: "clip-3" gives "clip" and "a-b-c" gives "a-b".
            // A name with no hyphen, or with its only hyphen at index 0, is kept whole.
            int index = name.lastIndexOf("-");
            build.setName(index > 0 ? name.substring(0, index) : name);
            // Each group must carry paramList. The proto of each element becomes a parameter type
            // that is later looked up by name.
            List<JSONObject> paramList = m.getJSONArray("paramList").toJavaList(JSONObject.class);
            List<JSONObject> proto = paramList.stream().map(p -> p.getJSONObject("proto")).collect(Collectors.toList());
            build.setParamTypes(proto);
            return build;
        }).collect(Collectors.toList());
    }

    /**
     * Fetches the service description by id; convertToModel and analysis both call it.
     */
    private JSONObject getModelInfo(String serviceId) {
        HttpRequest http = getHttp(Method.GET, AtlasConstant.Api.GET_SERVICE);
        http.form("id", serviceId);
        return (JSONObject) getResult(http);
    }

    /**
     * Lists the service categories, deserialised straight into group VOs; a missing items array
     * yields an empty list.
     */
    public List<ZxfxModelGroupVO> getModelCatalog() {

        HttpRequest http = getHttp(Method.GET, AtlasConstant.Api.GET_SERVICE_CATEGORIES);
        JSONObject result = (JSONObject) getResult(http);
        return result.getJSONArray("items") == null ? new ArrayList<>() : result.getJSONArray("items").toJavaList(ZxfxModelGroupVO.class);
    }

    /**
     * Polls one task and maps its state. A finished task becomes SUCCESS or ERROR depending on the
     * succeed flag. An unfinished task becomes RUNNING when state is "Running" and QUEUE for any
     * other state.
     */
    @Override
    public TaskStatusInfoDTO getAnalysisInfo(String analysisId) {

        HttpRequest http = getHttp(Method.GET, AtlasConstant.Api.GET_TASK);

        http.form("id", analysisId);

        JSONObject result = null;

        try {
            result = (JSONObject) getResult(http);
        } catch (Exception e) {

            // getResult puts the server's msg into the exception message. A message containing the
            // task-not-found text makes this method return null instead of throwing; any other
            // failure is rethrown with only its message.
            String message = e.getMessage();

            if (message.contains("未找到任务")) {
                return null;
            }

            throw new RuntimeException(e.getMessage());
        }

        TaskStatusInfoDTO statusInfo = TaskStatusInfoDTO.builder().progress(result.getInteger("progress")).analysisId(analysisId).build();

        String startTime = result.getString("startTime");
        // A blank start or end time leaves the field unset. A non-blank value in another format
        // throws DateTimeParseException.
        if (StringUtils.isNoneBlank(startTime)) {
            statusInfo.setStartTime(LocalDateTime.parse(startTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }

        Boolean finished = result.getBoolean("finished");
        // finished is unboxed, so the response must contain it.
        if (finished) {
            String endTime = result.getString("endTime");
            if (StringUtils.isNoneBlank(endTime)) {
                statusInfo.setEndTime(LocalDateTime.parse(endTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
            statusInfo.setStatus(result.getBoolean("succeed") ? TaskStatusEnum.SUCCESS.value : TaskStatusEnum.ERROR.value);
        } else {
            statusInfo.setStatus("Running".equals(result.getString("state")) ? TaskStatusEnum.RUNNING.value : TaskStatusEnum.QUEUE.value);
        }

        return statusInfo;
    }

    /**
     * Fetches one page of AtlasServer log entries for a task. The paging values go into the query
     * string and are also added as form fields, while the JSON body carries the taskId filter.
     */
    @Override
    public PageDataResponse<ZxfxTaskLogVO> queryLogInfo(PageParam pageParam, String analysisId) {

        PageDataResponse<ZxfxTaskLogVO> response = new PageDataResponse<>();

        String path = AtlasConstant.Api.POST_LOG_PAGE + "?applicationName=AtlasServer&currentPage=" + pageParam.getCurrent() + "&pageSize=" + pageParam.getSize();
        HttpRequest http = getHttp(Method.POST, path);
        http.form("applicationName", "AtlasServer");
        http.form("currentPage", pageParam.getCurrent());
        http.form("pageSize", pageParam.getSize());
        http.body(JSON.toJSONString(new HashMap<String, String>() {{
            put("taskId", analysisId);
        }}));

        JSONObject result = (JSONObject) getResult(http);

        JSONArray content = result.getJSONArray("content");

        // An empty page leaves result unset; current, size and total are filled either way.
        if (content != null && content.size() > 0) {

            List<JSONObject> list = content.toJavaList(JSONObject.class);

            List<ZxfxTaskLogVO> logs = list.stream().map(m -> {
                ZxfxTaskLogVO build = ZxfxTaskLogVO.builder().id(m.getString("id")).taskId(m.getString("taskId")).message(m.getString("message")).build();
                String timeStamp = m.getString("timeStamp");
                // Timestamps are parsed with a literal Z suffix and kept as LocalDateTime, so no
                // zone conversion happens.
                LocalDateTime parse = LocalDateTime.parse(timeStamp, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                build.setTime(parse);
                return build;
            }).collect(Collectors.toList());

            response.setResult(logs);
        }

        response.setCurrent(pageParam.getCurrent().longValue());
        response.setSize(pageParam.getSize().longValue());
        response.setTotal(result.getLongValue("recordTotal"));

        return response;
    }

    /**
     * Reads the Atlas base URL from the API parameter group on every call and joins it to the path
     * by plain concatenation. Any separator must therefore come from the stored value or the path
     * constant.
     */
    private HttpRequest getHttp(Method method, String path) {
        SysParamDTO detail = sysParamsService.getDetail(SysParamGroupEnum.API.value, AtlasConstant.SYS_PARAM_ATLAS_API);

        String api = detail.getValue();

        return HttpUtil.createRequest(method, api + path);
    }

    /**
     * Fails in two stages: a non-200 HTTP status reports the raw body, and a body whose code field
     * is not 200 reports its msg. Both messages begin with the prefix formatted with the request
     * URL. On success it returns the untyped data element, which callers cast.
     */
    private Object getResult(HttpRequest http) {

        HttpResponse execute = http.execute();
        String error = "atlas接口调用失败【%s】：";

        if (execute.getStatus() != 200) {
            throw new RuntimeException(String.format(error, http.getUrl()) + execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());

        // getIntValue yields 0 when code is missing, which counts as a failure.
        int code = object.getIntValue("code");

        if (code != 200) {
            throw new RuntimeException(String.format(error, http.getUrl()) + object.getString("msg"));
        }
        return object.get("data");
    }

    /**
     * Turns each filtered meta into a model parameter. The type description comes from the meta's
     * own paramPrototype. Failing that, it comes from the proto with the same name in the group
     * whose vid equals the meta's categoryId; if several protos share the name, the last one wins.
     */
    private List<TbZxfxModelParam> convertToModelParams(List<JSONObject> list, List<ZxfxParamGroupDTO> group) {
        return list.stream().map(m -> {
            // Every meta's categoryId must match a group, because the group name is read
            // unconditionally further down.
            ZxfxParamGroupDTO groupDTO = group.stream().filter(f -> f.getVid().equals(m.getString("categoryId"))).findFirst().orElse(null);

            TbZxfxModelParam param = new TbZxfxModelParam();
            param.setName(m.getString("name"));

            JSONObject paramPrototype = m.getJSONObject("paramPrototype");

            JSONObject paramType = null;
            if (paramPrototype == null) {
                List<JSONObject> params = groupDTO.getParamTypes();
                for (JSONObject json : params) {
                    if (json.getString("name").equals(param.getName())) {
                        paramType = json;
                    }
                }
            } else {
                paramType = paramPrototype;
            }


            // Type precedence: Output direction comes first, then a String paramType labelled
            // layer becomes a catalog node, and otherwise EnumValueType.getRelation maps the
            // paramType. If no type is found, type, originType and desc stay unset.
            if (paramType != null) {
                if ("Output".equals(paramType.getString("direction"))) {
                    param.setType(ModelParamTypeEnum.Output_LayerTable.type);
                } else if ("layer".equals(paramType.getString("label")) && EnumValueType.String.type.equals(paramType.getString("paramType"))) {
                    param.setType(ModelParamTypeEnum.Node.type);
                } else {
                    param.setType(EnumValueType.getRelation(paramType.getString("paramType")));
                }
                param.setOriginType(paramType.getString("paramType"));
                param.setDesc(paramType.getString("desc"));
            }

            param.setAlias(m.getString("alias"));
            param.setGroup(groupDTO.getName());
            // must is unboxed, so each meta has to carry it; true maps to 1 and false to 0.
            param.setRequired(m.getBoolean("must") ? 1 : 0);
            param.setDefaultValue(m.getString("valueString"));
            // The whole meta is stored as JSON text, and getAnalysisParam later reads categoryId
            // back from it.
            param.setParam(String.valueOf(m));
            param.setOriginAlias(m.getString("alias"));

            return param;
        }).collect(Collectors.toList());
    }

    /**
     * Builds svcRequestArgs. For each submitted value whose id matches a model parameter, the
     * value is rewritten according to the parameter type and emitted as {vid, pname, pvalue}. vid
     * is taken from the categoryId in the parameter's stored JSON. Values with no matching
     * parameter, or whose parameter has blank stored JSON, are left out.
     */
    private List<Map<String, Object>> getAnalysisParam(List<ZxfxParamDTO> analysisParam, List<TbZxfxModelParam> params) {

        List<Map<String, Object>> result = new ArrayList<>();

        for (ZxfxParamDTO dto : analysisParam) {
            TbZxfxModelParam param = params.stream().filter(f -> f.getId().equals(dto.getId())).findFirst().orElse(null);
            if (param != null) {
                ModelParamTypeEnum paramType = ModelParamTypeEnum.getEnumByType(param.getType());
                switch (paramType) {
                    case Output_LayerTable:
                        String value = dto.getValue();
                        // Output values have the form "dbkey,table". For example, "pg1,roads"
                        // becomes jdbc:<source>://<user>/<password>@<url>/public.roads, filled
                        // from the data source's details. A value without a comma fails on
                        // split[1].
                        String[] split = value.split(",");
                        String dbkey = split[0];
                        String tableName = split[1];
                        DataSourceDTO sourceDetail = dataSourceService.getDataSourceDetail(dbkey);

                        String source = DataBaseType.getValue(sourceDetail.getDataSourceType());

                        //   jdbc:postgresql://user/password@host:port/table

                        String jdbcUrl = "jdbc:" + source + "://" + sourceDetail.getUserName() + "/" + sourceDetail.getPassword() +
                                "@" + sourceDetail.getUrl() + "/public." + tableName;

                        dto.setValue(jdbcUrl);
                        break;
                    // A single catalog node id is replaced by adf: followed by its dataset id.
                    case Node:
                        ResCatalogDataNodeDTO resCatalogDataNodeDTO = getResCataDataByNodeId(dto.getValue());

                        dto.setValue("adf:" + resCatalogDataNodeDTO.getDataset().getId());
                        break;
                    // Semicolon-separated node ids each map to an entry ending in a semicolon, so
                    // "n1;n2" becomes "adf:<d1>;adf:<d2>;".
                    case ComboYearNode:
                        String values = "";
                        String nodeIds = dto.getValue();
                        String[] nodeIdList = nodeIds.split(";");
                        for (String nodeId : nodeIdList) {
                            ResCatalogDataNodeDTO resCataData = getResCataDataByNodeId(nodeId);
                            String str = "adf:" + resCataData.getDataset().getId() + ";";
                            values = values + str;
                        }

                        dto.setValue(values);
                        break;
                    default:
                        break;
                }

                if (StringUtils.isNotBlank(param.getParam())) {
                    AtlasParamTypeDTO atlasParamType = JSON.parseObject(param.getParam(), AtlasParamTypeDTO.class);
                    result.add(new HashMap<String, Object>() {{
                        put("vid", atlasParamType.getCategoryId());
                        put("pname", dto.getName());
                        put("pvalue", dto.getValue());
                    }});
                }
            }
        }

        return result;
    }

    /**
     * Loads a catalog node and casts it to a data node, so the id must refer to a node that holds
     * a dataset.
     */
    private ResCatalogDataNodeDTO getResCataDataByNodeId(String nodeId){
        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(nodeId);
        return (ResCatalogDataNodeDTO) (Object) resCatalogNodeDTO;
    }
}
