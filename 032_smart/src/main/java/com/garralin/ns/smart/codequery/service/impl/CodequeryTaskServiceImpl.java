/*
 * Creates analysis tasks for one or more map areas ("blocks") and answers later queries against a
 * stored task. startAnalysis and startAnalysisBySchemeAndLayers each resolve a list of
 * CodequeryCatalog entries and pass it to generalAnalysis, which builds request parameters per
 * catalog and calls the yzfx or glfx services. They then compute a centroid from the block WKTs,
 * build a CodequeryTask with the next sort number, and persist it through this class's
 * saveOrUpdate, which adds status-0 tasks to taskCache and drops all others. A task row keeps two
 * JSON strings: param, a map keyed by catalog id plus "baseInfo" holding the request, and result,
 * a list of CodequeryResultDetail. The query methods re-parse these strings, take a geometry or
 * feature id through checkTaskDataAndGetFeatureData, and choose a service name from the scheme's
 * custom config.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.dto.query.QueryByObjectIdDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.dto.model.ModelDatasetDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.ReturnField;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.service.IDroneService;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IIRONTOWERService;
import com.garralin.ns.geoserver3.service.IJZCXService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.smart.codequery.cache.CodequeryTaskCache;
import com.garralin.ns.smart.codequery.config.CodequeryProperties;
import com.garralin.ns.smart.codequery.dto.CodequeryGraphAndFields;
import com.garralin.ns.smart.codequery.dto.CodequeryRequestData;
import com.garralin.ns.smart.codequery.dto.CodequeryResultDetail;
import com.garralin.ns.smart.codequery.dto.VersionTableMapping;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import com.garralin.ns.smart.codequery.entity.CodequeryScheme;
import com.garralin.ns.smart.codequery.entity.CodequeryTask;
import com.garralin.ns.smart.codequery.mapper.CodequeryTaskMapper;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequerySchemeService;
import com.garralin.ns.smart.codequery.service.CodequeryTaskService;
import com.garralin.ns.smart.codequery.util.JsonUtils;
import com.garralin.ns.smart.zntsnew.dto.CentroidInfo;
import com.garralin.ns.smart.zntsnew.util.TaskGeoCentroidTools;
import com.garralin.ns.sys.service.ITokenService;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 微观查询任务服务实现类
 */
@Service
public class CodequeryTaskServiceImpl extends ServiceImpl<CodequeryTaskMapper, CodequeryTask> implements CodequeryTaskService {

    private static final Logger log = LoggerFactory.getLogger(CodequeryTaskServiceImpl.class);

    /**
     * Holds the tasks whose status is 0; saveOrUpdate, updateBatchById and deleteTaskById keep it
     * in step with the database.
     */
    @Autowired
    private CodequeryTaskCache taskCache;
    @Autowired
    private CodequeryProperties codequeryProperties; // 注入配置类
    /**
     * Source of resource node details (dataset, fields) and render settings, looked up by node id
     * throughout the analysis and query paths.
     */
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;
    @Autowired
    protected ITokenService tokenService;
    @Autowired
    private CodequerySchemeService codequerySchemeService; // 微观查询方案service
    @Autowired
    private CodequeryCatalogService codequeryCatalogService; // 微观查询方案目录接口
    @Autowired
    private IGLFXService glfxService; // 关联分析接口
    /**
     * Turns the list of block WKT strings into the lat, lon, xzqmc and area values stored on the
     * task.
     */
    @Autowired
    private TaskGeoCentroidTools taskGeoCentroidTools; // 用来获取图块的中心点信息
    @Autowired
    private IYZFXService yzfxService;
    @Resource
    private DictionaryService dictionaryService;
    @Resource
    private GeoDatabaseService geoDatabaseService;
    /**
     * Receives the media, detail and field queries; the service instance name comes from the
     * scheme config under the jzcxServiceName key.
     */
    @Autowired
    IJZCXService jzcxService; // 举证查询服务
    @Autowired
    IIRONTOWERService iirontowerService;

    @Autowired
    IDroneService droneService; // 无人机服务

    @Resource
    private DataSourceService dataSourceService;

    // 是否使用自定义分析
    @Value("${geoserver.custom-analysis:true}")  // Spring Boot 配置注入
    private Boolean customAnalysis;

    // 方案扩展配置中对应服务名的键
    private static final String jzcxServiceName = "jzcxServiceName";
    /**
     * These constants are keys looked up in a scheme's customConfig JSON by getServiceName, so
     * each follow-up query can reach the service instance configured for the task's scheme.
     */
    private static final String droneServiceName = "droneServiceName";
    private static final String irontowerServiceName = "irontowerServiceName";

    /**
     * The steps must run in this order: resolveCatalogs writes the chosen schemeId back into
     * requestData, and createAnalysisTask then reads it. An Assert failure throws
     * IllegalArgumentException before the task row is written, although generalAnalysis may
     * already have called the analysis services. Returns the new task's UUID string.
     */
    @Override
    public String startAnalysis(CodequeryRequestData requestData) throws Exception {
        log.info("开始创建微观查询任务, 用户请求参数: {}", JSON.toJSONString(requestData));

        // 1. 验证请求参数
        validateRequest(requestData);

        // 2. 获取当前用户
        String userId = getCurrentUserId();

        // 3. 获取方案信息和分析配置
        List<CodequeryCatalog> catalogs = resolveCatalogs(requestData);

        // 4. 构建任务参数
        CodequeryTask task = createAnalysisTask(requestData, catalogs, userId);

        // 5. 保存任务并更新缓存
        saveTaskAndCache(task);

        log.info("微观查询任务创建成功, taskId: {}, userId: {}", task.getId(), userId);
        return task.getId();
    }

    /**
     * 验证请求参数
     */
    private void validateRequest(CodequeryRequestData requestData) {
        // Only blocks is required here; a null or empty list is rejected. schemeId and nodeId are
        // optional and only decide where resolveCatalogs takes its catalogs from.
        Assert.isTrue(ObjectUtils.isNotEmpty(requestData.getBlocks()), "blocks不能为空！");
    }

    /**
     * 获取当前用户
     */
    private String getCurrentUserId() throws Exception {
        // A null or blank user id fails with IllegalArgumentException, so no task is created
        // without an owner.
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        return userId;
    }

    /**
     * 解析和获取目录
     * 根据请求参数获取对应的目录配置
     */
    private List<CodequeryCatalog> resolveCatalogs(CodequeryRequestData requestData) throws Exception {
        // Precedence is explicit schemeId, then nodeId (the resource node's linked scheme, falling
        // back to the default scheme), then the default scheme alone. For example, a request with
        // only nodeId whose node has no linked scheme uses the default scheme's catalogs.
        List<CodequeryCatalog> codequeryCatalogs = null;
        String currentSchemeId = null;

        if (StringUtils.isNotBlank(requestData.getSchemeId())) {
            // 如果有方案id,则直接获取该方案的具体信息
            codequeryCatalogs = codequeryCatalogService.queryList(requestData.getSchemeId(), null, null);
            // An unknown schemeId and a scheme with no catalogs both give an empty list, so both
            // end in this same assertion message.
            Assert.isTrue(ObjectUtils.isNotEmpty(codequeryCatalogs), "传入的schemeId有误，找不到该方案！");
            currentSchemeId = requestData.getSchemeId();

        } else if (StringUtils.isNotBlank(requestData.getNodeId())) {
            // 如果是nodeId，这里是指资源节点的id
            CodequeryScheme codequeryScheme = codequerySchemeService.queryByResNodeId(requestData.getNodeId());
            // A resource node with no linked scheme is not an error as long as a default scheme
            // exists.
            if (codequeryScheme == null) {
                codequeryScheme = codequerySchemeService.queryDefault();
            }
            Assert.isTrue(ObjectUtils.isNotEmpty(codequeryScheme), "资源id没有关联方案且没有设置默认方案！");
            codequeryCatalogs = codequeryCatalogService.queryList(codequeryScheme.getId(), null, null);
            Assert.isTrue(ObjectUtils.isNotEmpty(codequeryCatalogs), "对应的方案没有配置分析目录！");
            currentSchemeId = codequeryScheme.getId();

        } else {
            // 如果两个参数都没有，获取默认方案
            CodequeryScheme codequeryScheme = codequerySchemeService.queryDefault();
            Assert.isTrue(ObjectUtils.isNotEmpty(codequeryScheme), "资源id没有关联方案且没有设置默认方案！");
            codequeryCatalogs = codequeryCatalogService.queryList(codequeryScheme.getId(), null, null);
            Assert.isTrue(ObjectUtils.isNotEmpty(codequeryCatalogs), "对应的方案没有配置分析目录！");
            currentSchemeId = codequeryScheme.getId();
        }

        // 设置最终使用的方案id
        requestData.setSchemeId(currentSchemeId);
        // By this point the scheme id actually used has been written back into requestData. It
        // therefore ends up in the "baseInfo" entry that generalAnalysis stores in param, which
        // the later query methods read to pick services through getServiceName.
        return codequeryCatalogs;
    }

    //创建配置分析任务
    private CodequeryTask createAnalysisTask(CodequeryRequestData requestData,
                                             List<CodequeryCatalog> catalogs,
                                             String userId) throws Exception {
        // 1. 执行通用分析获取参数和结果
        Pair<Map<String, Map>, List<CodequeryResultDetail>> result =
                generalAnalysis(requestData, catalogs, requestData.getSchemeId(), userId);

        Map<String, Map> requestTaskInfos = result.getLeft(); //获取左边的值（即分析请求参数【baseInfo和每个catalogId】，以字典形式存储）
        // The left map has one parameter map per catalog that produced parameters, plus
        // "baseInfo". The right list has one detail per such catalog, in catalog order. The
        // base-info detail added later is appended only to this list, so it appears in result but
        // not in param.
        List<CodequeryResultDetail> requestTasks = result.getRight(); //获取右边的值（分析结果，具体见类）

        // 2. 计算中心点信息
        // 取blocks中每一个范围的wkt信息，用于计算区域中心
        CentroidInfo info = calculateCentroidInfo(requestData);

        // 3. 构建任务对象
        CodequeryTask task = buildTask(requestData, requestTaskInfos, requestTasks, userId, info);

        // 4. 处理nodeId基本信息
        addBaseInfoIfNeeded(requestData, requestTasks);

        // 5. 设置结果并返回
        task.setResult(JSON.toJSONString(requestTasks)); //将分析结果序列化为字符串并设置到任务的result字段中
        // The result string is serialized after addBaseInfoIfNeeded has run, so it includes the
        // "baseInfo" detail when one was added.
        return task;
    }

    //计算中心点信息
    private CentroidInfo calculateCentroidInfo(CodequeryRequestData requestData) throws Exception {
        // Each block map's "WKT" value is collected in block order; a block without that key
        // contributes a null entry.
        List<String> wkts = requestData.getBlocks().stream()
                .map(block -> block.get("WKT"))
                .collect(Collectors.toList());
        return taskGeoCentroidTools.getInfo(wkts);
    }

    /**
     * 构建task对象
     * @param requestData 查询的参数
     * @param requestTaskInfos 分析结果参数
     * @param requestTasks 分析结果
     * @param userId 用户id
     * @param info 区域信息
     */
    private CodequeryTask buildTask(CodequeryRequestData requestData,
                                    Map<String, Map> requestTaskInfos,
                                    List<CodequeryResultDetail> requestTasks,
                                    String userId,
                                    CentroidInfo info) {
        // 构建一个基本任务对象
        CodequeryTask task = CodequeryTask.builder()
                .id(UUID.randomUUID().toString())
                .userId(userId)
                .createTime(new Date())
                .status(0) //status为0表示正在进行
                .param(JSON.toJSONString(requestTaskInfos)) // 序列化为json格式字符串
                .name(requestData.getName())
                .tag(requestData.getTag())
                .lat(info.getLat())
                .lon(info.getLon())
                .address(info.getXzqmc())
                .area(info.getArea())
                .build();

        // 设置序号
        CodequeryTask lastTask = getOne(
                Wrappers.lambdaQuery(CodequeryTask.class)
                        .orderByDesc(CodequeryTask::getSort)
                        .last("limit 1"));
        // The current highest sort is read with a descending order plus a raw "limit 1" clause,
        // then incremented. If the highest stored sort is 41, the new task gets 42; on an empty
        // table it gets 1.
        task.setSort(lastTask == null ? 1 : lastTask.getSort() + 1);

        // 设置默认名称
        if (StringUtils.isBlank(task.getName())) {
            // A blank name becomes "No." plus the sort number, for example "No.42".
            task.setName("No." + task.getSort());
        }

        return task;
    }

    /**
     * 如果需要，添加基本信息查询结果
     */
    private void addBaseInfoIfNeeded(CodequeryRequestData requestData,
                                     List<CodequeryResultDetail> requestTasks) {
        // Runs only when nodeId is given. Any failure, including an unknown node, is logged and
        // swallowed, so the task is still created, just without a "baseInfo" entry in its result.
        if (StringUtils.isNotBlank(requestData.getNodeId())) {
            try {
                // 构建按objectId查询的参数
                QueryByObjectIdDTO queryByObjectIdDTO = new QueryByObjectIdDTO();
                queryByObjectIdDTO.setNodeId(requestData.getNodeId());
                queryByObjectIdDTO.setObjectId(requestData.getObjectId());

                ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(requestData.getNodeId());
                // This exception is caught just below, so a missing node only produces a log
                // entry.
                if (resCatalogNodeDTO == null) {
                    throw new RuntimeException("数据节点不存在：" + requestData.getNodeId());
                }
                // 查询属性数据
                DataQueryResult dataQueryResults = queryData(queryByObjectIdDTO, resCatalogNodeDTO);

                // 添加到请求任务列表
                CodequeryResultDetail requestTask = new CodequeryResultDetail();
                // catalogId "baseInfo" is the marker that checkTaskDataAndGetFeatureData looks for
                // when reading the clicked feature back. Status 1 marks the entry as already
                // holding its data.
                requestTask.setFxType("identify");
                requestTask.setCatalogId("baseInfo");
                requestTask.setCatalogName("基本信息");
                requestTask.setUniqueTaskId(null);
                requestTask.getResults().add(dataQueryResults);
                requestTask.setStatus(1);
                requestTasks.add(requestTask);

                log.debug("已添加基本信息查询结果, nodeId: {}", requestData.getNodeId());
            } catch (Exception e) {
                log.error("添加基本信息查询结果失败, nodeId: {}", requestData.getNodeId(), e);
            }
        }
    }

    /**
     * 保存任务并更新缓存
     */
    private void saveTaskAndCache(CodequeryTask task) {
        // 保存到数据库
        saveOrUpdate(task);

        // 设置缓存
        if (task.getStatus() == 0) {
            // buildTask always creates the task with status 0, so on the startAnalysis path this
            // branch is always taken.
            taskCache.addRunningTask(task);
        }

        log.debug("任务已保存并添加到缓存, taskId: {}, status: {}", task.getId(), task.getStatus());
    }

    /**
     * Stricter variant of startAnalysis. schemeId, nodeId, blocks and layerIds are all required.
     * The catalogs are exactly the listed layer ids. A request address overrides the centroid's
     * xzqmc. Failures while building the base-info entry propagate instead of being swallowed.
     * When objectId is blank, the base info is found by a name-field condition instead of by
     * object id.
     */
    @Override
    public String startAnalysisBySchemeAndLayers(CodequeryRequestData requestData) throws Exception {
        // 获取当前用户
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        Assert.isTrue(ObjectUtils.isNotEmpty(requestData.getSchemeId()), "schemeId不能为空！");

        Assert.isTrue(ObjectUtils.isNotEmpty(requestData.getNodeId()), "nodeId不能为空！");
        Assert.isTrue(ObjectUtils.isNotEmpty(requestData.getBlocks()), "blocks不能为空！");

        Assert.isTrue(ObjectUtils.isNotEmpty(requestData.getLayerIds()), "layerIds不能为空！");
        List<CodequeryCatalog> codequeryCatalogs = new ArrayList<>();
        for (String layerId : requestData.getLayerIds()) {
            // Layer ids that match no catalog are silently dropped; the assertion below fails only
            // when none of them match.
            CodequeryCatalog catalog = codequeryCatalogService.getById(layerId);
            if (catalog != null) {
                codequeryCatalogs.add(catalog);
            }
        }

        Assert.isTrue(ObjectUtils.isNotEmpty(codequeryCatalogs), "未找到有效的图层配置！");

        String currnentSchemeId = requestData.getSchemeId();

        //下面这个函数在创建分析任务中也有调用
        Pair<Map<String, Map>, List<CodequeryResultDetail>> result = generalAnalysis(requestData, codequeryCatalogs, currnentSchemeId, userId);
        Map<String, Map> requestTaskInfos = result.getLeft();
        List<CodequeryResultDetail> requestTasks = result.getRight();
        result=Pair.of(requestTaskInfos, requestTasks);

        // Same centroid computation as calculateCentroidInfo: one WKT per block, in block order.
        List<String> wkts = requestData.getBlocks().stream().map(x -> x.get("WKT")).collect(Collectors.toList());
        CentroidInfo info = taskGeoCentroidTools.getInfo(wkts);

        // 1.创建一个最基本的任务
        CodequeryTask task = CodequeryTask.builder()
                .id(UUID.randomUUID().toString())
                .userId(userId)
                .createTime(new Date())
                .status(0)
                .param(JSON.toJSONString(requestTaskInfos))
                .name(requestData.getName())
                .tag(requestData.getTag())
                .lat(info.getLat())
                .lon(info.getLon())
                .address(StringUtils.isNotEmpty(requestData.getAddress())?requestData.getAddress():info.getXzqmc())
                .area(info.getArea())
                .build();


        // 我们再加上点击点位资源id查询结果
        // 增加基本信息nodeId
        if (StringUtils.isNotBlank(requestData.getNodeId())) {
            // nodeId is first tried as a resource node id. Only if that lookup throws is it
            // treated as a catalog id of type 2, whose first version mapping supplies the real
            // node id. If both routes fail, resCatalogNodeDTO stays null and the query helpers
            // below throw "数据节点不存在".
            ResCatalogNodeDTO resCatalogNodeDTO=null;
            try {
                // 对它进行判断，是否能在资源库里找到
                 resCatalogNodeDTO=resCatalogService.getNodeDetail(requestData.getNodeId());
            }
            catch (Exception ex) {
                // 如果有问题，那就在微观查询的方案目录里面去找
                CodequeryCatalog codequeryCatalog = codequeryCatalogService.getById(requestData.getNodeId());
                if (codequeryCatalog != null && codequeryCatalog.getType() == 2){//类型为图层
                    List<VersionTableMapping> versionTableMappings = VersionTableMapping.listFromJSON(codequeryCatalog.getVersionTableMapping());
                    if (versionTableMappings != null && versionTableMappings.size() > 0) {
                        VersionTableMapping currentVersion = versionTableMappings.get(0);
                        if(currentVersion != null) {// 如果这个图层内容不为空，那继续用nodeId在资源库中查询
                            resCatalogNodeDTO=resCatalogService.getNodeDetail(currentVersion.getNodeId());
                        }
                    }
                }
            }
            DataQueryResult dataQueryResults =null;
            // A non-empty objectId selects a single-feature lookup; otherwise the node is queried
            // with a filter built from the address.
            if (StringUtils.isNotEmpty(requestData.getObjectId()))// 优先objectid
            {
                // 通过nodeId获取数据节点
                QueryByObjectIdDTO queryByObjectIdDTO = new QueryByObjectIdDTO();
                queryByObjectIdDTO.setNodeId(requestData.getNodeId());
                queryByObjectIdDTO.setObjectId(requestData.getObjectId());
                dataQueryResults = queryData(queryByObjectIdDTO, resCatalogNodeDTO);
            }
            else
            {
                //通过地址去查询
                FeatureQueryFilterDTO queryFilterDTO = new com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO();

                // The first page is requested with up to 100 rows and geometry included. If either
                // address or nameFiledName is empty, no condition is set on the filter.
                queryFilterDTO.setPageIndex(0);
                queryFilterDTO.setRows(100);
                queryFilterDTO.setReturnGeometry(true);
                if(StringUtils.isNotEmpty(requestData.getAddress()) && StringUtils.isNotEmpty(requestData.getNameFiledName())) {
                    String nameFieldName = findNodeFieldName(resCatalogNodeDTO, requestData.getNameFiledName());
                    // The field name is matched case-insensitively against the node's fields and
                    // the node's own spelling is used. Single quotes in the address are doubled:
                    // field MC with address a'b gives the condition MC='a''b'.
                    Assert.isTrue(nameFieldName != null, "字段不存在：" + requestData.getNameFiledName());
                    // 单引号转义，防止条件注入
                    queryFilterDTO.setCondition(nameFieldName+"='"+requestData.getAddress().replace("'", "''")+"'");
                }

                dataQueryResults = queryGeoDataset(resCatalogNodeDTO, queryFilterDTO);
            }

            // 添加到请求任务列表
            CodequeryResultDetail requestTask = new CodequeryResultDetail();
            // This entry has the same shape as the one built in addBaseInfoIfNeeded, so
            // checkTaskDataAndGetFeatureData reads tasks from both entry points the same way.
            requestTask.setFxType("identify"); // 代表着属性查询
            requestTask.setCatalogId("baseInfo"); // 标记该结果来源于点击点位
            requestTask.setCatalogName("基本信息");
            requestTask.setUniqueTaskId(null);
            requestTask.getResults().add(dataQueryResults);
            requestTask.setStatus(1);

            requestTasks.add(requestTask);
        }

        // As in createAnalysisTask, serialization happens after the base-info entry is appended.
        task.setResult(JSON.toJSONString(requestTasks));

        // Same next-sort rule as buildTask: highest existing sort plus one, or 1 when no task
        // exists.
        CodequeryTask one = getOne((Wrapper<CodequeryTask>)Wrappers.lambdaQuery(CodequeryTask.class).orderByDesc(CodequeryTask::getSort).last("limit 1"));
        task.setSort(one == null ? 1 : one.getSort() + 1);

        // The saveOrUpdate call that follows is this class's override, which also puts the
        // status-0 task into taskCache.
        if(StringUtils.isBlank(task.getName())) {
            task.setName("No." + task.getSort());
        }

        // 写入数据库
        saveOrUpdate(task);
        return task.getId();
    }

    /**
     * 通用分析方法，根据传入的图层目录列表等内容发送分析请求值
     * @param requestData 请求的参数
     * @param codequeryCatalogs 图层目录配置列表
     * @param currnentSchemeId 当前的方案id
     * @param userId 创建该分析任务的用户的id
     * @return 返回分析的参数和结果
     */
    private Pair<Map<String, Map>, List<CodequeryResultDetail>> generalAnalysis(CodequeryRequestData requestData, List<CodequeryCatalog> codequeryCatalogs, String currnentSchemeId, String userId) throws Exception {
        //定义分析结果数据集
        Map<String, Map> requestTaskInfos = new HashMap<>();
        // Two passes. The first builds request parameters and a pending detail for each usable
        // catalog. The second calls the analysis service for each pending detail and fills in the
        // results. requestTaskInfos is keyed by catalog id so the second pass can find the
        // parameters again.
        List<CodequeryResultDetail> requestTasks = new ArrayList<>();

        // 请求具体的分析参数
        for (CodequeryCatalog codequeryCatalog : codequeryCatalogs) {
            // Type 1 catalogs and catalogs with an empty mapping JSON are skipped. Only type 2 has
            // its mapping JSON parsed here; other types rely on versionTableMappings already being
            // set on the entity.
            if (codequeryCatalog.getType() != 1 && !StringUtils.isEmpty(codequeryCatalog.getVersionTableMapping())) {
                if (codequeryCatalog.getType() == 2) { //图层目录类型,1-图层分组;2-图层
                    codequeryCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(codequeryCatalog.getVersionTableMapping()));
                }
                String fxType =null; //分析类型，glfx或yzfx
                Map geoserverRequestParams = null; // 请求参数

                // The number of version mappings chooses the mode: 0 skips the catalog, 1 means
                // yzfx, more than 1 means glfx. For yzfx the parameters come from
                // buildYZFXQueryParams when serviceType is "geoserver" with a URL, else from
                // buildYZFX41QueryParams when customAnalysis is true, else from
                // buildYZFXQueryParams when serviceId is set; otherwise they stay null.
                if (codequeryCatalog.getVersionTableMappings().size() == 0) {
                    System.out.println("没有配置数据信息，跳过该分析项");
                    continue;
                } else if (codequeryCatalog.getVersionTableMappings().size() == 1) {
                    //自定义分析方式分析
                    fxType = "yzfx";
                    // 自定义分析——geoserver
                    if ("geoserver".equalsIgnoreCase(codequeryCatalog.getServiceType())&& StringUtils.isNotEmpty(codequeryCatalog.getUrl())) {
                        // 重新组装参数
                        geoserverRequestParams = buildYZFXQueryParams(requestData, codequeryCatalog);
                    }
                    // 自定义分析——通用
                    else if (customAnalysis) {
                        //适配4.1版本 只改参数
                        geoserverRequestParams = buildYZFX41QueryParams(requestData, codequeryCatalog);
                    }
                    else if (StringUtils.isNotEmpty(codequeryCatalog.getServiceId())) {
                        // 重新组装参数
                        geoserverRequestParams = buildYZFXQueryParams(requestData, codequeryCatalog);
                    }

                } else if (codequeryCatalog.getVersionTableMappings().size() > 1) {
                    //关联分析方式分析
                    fxType = "glfx";
                    // 重新组装参数
                    geoserverRequestParams = buildGXFXQueryParams(requestData, codequeryCatalog);
                }

                // A catalog whose parameters are null gets no detail and no service call. For
                // example, a single-version catalog with customAnalysis false, no URL and no
                // serviceId is dropped here.
                if (geoserverRequestParams != null) {// 参数请求没问题
                    requestTaskInfos.put(codequeryCatalog.getId(), geoserverRequestParams); // 以图层id为key，参数为v

                    //请求队列
                    CodequeryResultDetail requestTask = new CodequeryResultDetail();
                    requestTask.setFxType(fxType);
                    requestTask.setCatalogId(codequeryCatalog.getId());// 图层id
                    requestTask.setCatalogName(codequeryCatalog.getName());// 图层名称
                    requestTask.setUniqueTaskId(null);
                    // Status 0 is provisional; the second pass raises it to 1 when results arrive.
                    requestTask.setStatus(0); // 没有分析结果（没查询到具体内容的意思）
                    requestTasks.add(requestTask);
                }
            }
        }

        // Fails before any service call when no catalog produced parameters.
        Assert.isTrue(ObjectUtils.isNotEmpty(requestTasks), "方案配置错误，请联系管理员！");
        requestData.setSchemeId(currnentSchemeId); // 重新存入方案id
        // The whole request, including the final schemeId, is stored as a parsed JSON object under
        // "baseInfo"; every query method later requires its schemeId key.
        requestTaskInfos.put("baseInfo", JSONObject.parseObject(JSONObject.toJSONString(requestData))); // 基本信息也就是查询请求的参数

        // 发送分析请求的具体内容
        for (CodequeryResultDetail requestTask : requestTasks) { // 图层
            String catalogId = requestTask.getCatalogId();
            // The catalog is reloaded by id. From here on, serviceType, url, serviceId and the
            // mapping list come from this reloaded object, not from the instance the first pass
            // used.
            CodequeryCatalog codequeryCatalog = codequeryCatalogService.queryDetail(catalogId, false);
            JSONObject yzfxResponse = new JSONObject();
            Map geoserverRequestParams = requestTaskInfos.get(catalogId); // 基于图层id找到之前分析参数，因为在前面请求的时候就已经存好了
            // This dispatch repeats the first pass's yzfx branch order (geoserver with URL, then
            // customAnalysis, then serviceId), so each call receives the parameter format built
            // for it.
            if ("yzfx".equalsIgnoreCase(requestTask.getFxType())) {
                /*============================调用分析============================*/
                /*============请求方式 自定义分析——geoserver============*/
                if ("geoserver".equalsIgnoreCase(codequeryCatalog.getServiceType()) && StringUtils.isNotEmpty(codequeryCatalog.getUrl())) {
                    String applicationGuid = null;
                    String accessKey = null;
                    if (StringUtils.isNotEmpty(codequeryCatalog.getOtherParams())) {
                        JSONObject otherParams = JSONObject.parseObject(codequeryCatalog.getOtherParams());
                        // Optional credentials read from the catalog's otherParams JSON; missing
                        // keys give null values that are still passed on.
                        applicationGuid = otherParams.getString("ApplicationGUID");
                        accessKey = otherParams.getString("accessKey");
                    }
                    // If none of the three branches below applies, yzfxResponse stays an empty
                    // JSONObject, so UniqueTaskID is recorded as null and the status stays 0.
                    yzfxResponse = yzfxService.analysis(codequeryCatalog.getUrl(), geoserverRequestParams, applicationGuid, accessKey);
                }
                /*============自定义分析——公用============*/
                else if (customAnalysis) {
                    yzfxResponse = yzfxService.analysis(geoserverRequestParams, "custom-datasource");
                }
                /*============自定义分析——普通============*/
                else if (StringUtils.isNotEmpty(codequeryCatalog.getServiceId())) {
                    yzfxResponse = yzfxService.analysis(geoserverRequestParams, codequeryCatalog.getServiceName());
                }

                //参数信息记录
                requestTask.setUniqueTaskId(yzfxResponse.getString("UniqueTaskID"));
                requestTask.setStatus(0);
                JSONArray resultData = yzfxResponse.getJSONArray("Results");
                // Only a non-empty "Results" array raises the status to 1 and attaches the display
                // configuration and per-version results.
                if (resultData != null && resultData.size() > 0) {
                    requestTask.setStatus(1);
                    //渲染信息、配置信息定义
                    CodequeryGraphAndFields ztfxGraphAndFields = codequeryCatalogService.queryDisplayConfig(catalogId);
                    requestTask.setGraph(ztfxGraphAndFields.getGraph());
                    requestTask.setFields(ztfxGraphAndFields.getFields());

                    // 结果定义
                    CodequeryResultDetail.YearResult yearResult = new CodequeryResultDetail.YearResult(); //分析结果
                    for (VersionTableMapping curVersion : codequeryCatalog.getVersionTableMappings()) {

                        //查询渲染信息
                        try {
                            // A failed render lookup is printed and skipped, so the entry still
                            // gets its node id and results without render data.
                            DatasetRenderDTO renderDTO = resCatalogService.getNodeRender(curVersion.getNodeId());
                            yearResult.setRender(renderDTO);
                        } catch (Exception ex) {
                            System.out.println(curVersion.getNodeId() + "请求渲染信息异常:" + JSONObject.toJSONString(codequeryCatalog));
                            ex.printStackTrace();
                        }
                        yearResult.setResNodeId(curVersion.getNodeId());
                        yearResult.setResults(resultData);
                        requestTask.getResults().add(yearResult);
                    }
                }
            } else if ("glfx".equalsIgnoreCase(requestTask.getFxType())) {
                // 关联分析
                List<GLFXResult> results = glfxService.analysis(geoserverRequestParams, "custom-datasource");// 请求
                codequeryCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(codequeryCatalog.getVersionTableMapping()));
                //参数信息记录
                requestTask.setStatus(1);
                CodequeryGraphAndFields graphAndFields = codequeryCatalogService.queryDisplayConfig(catalogId);
                requestTask.setGraph(graphAndFields.getGraph());
                requestTask.setFields(graphAndFields.getFields());
                for (VersionTableMapping curVersion : codequeryCatalog.getVersionTableMappings()) {

                    String finalYzfxServiceName = curVersion.getNodeId();
                    Optional<GLFXResult> glhsResultOptinal = results.stream()
                            .filter(p -> finalYzfxServiceName.equals(p.getServiceType()))
                            .findFirst();
                    // findFirst never returns null, so in practice only isPresent decides.
                    // Versions without a matching result are printed and skipped, while render
                    // lookup errors here are not caught.
                    if (glhsResultOptinal != null && glhsResultOptinal.isPresent() == true) {
                        GLFXResult glhsResult = glhsResultOptinal.get();
                        // 每个版本单独一个分析结果
                        CodequeryResultDetail.YearResult yearResult = new CodequeryResultDetail.YearResult();
                        //查询渲染信息
                        DatasetRenderDTO renderDTO = resCatalogService.getNodeRender(curVersion.getNodeId());
                        yearResult.setResNodeId(curVersion.getNodeId());
                        yearResult.setRender(renderDTO);
                        yearResult.setResults(glhsResult.getResults());
                        yearResult.setYear(curVersion.getYear());
                        requestTask.getResults().add(yearResult);
                    } else {
                        System.out.println("未找到对应数据的分析结果");
                    }
                }
            }
        }
        // The returned map and list are the same objects filled above; callers add to the list
        // afterwards.
        return Pair.of(requestTaskInfos, requestTasks); //返回请求参数和分析结果
    }

    /**
     * 在数据节点的字段中查找指定字段，返回节点中配置的字段名，找不到返回null
     */
    private String findNodeFieldName(ResCatalogNodeDTO resCatalogNodeDTO, String fieldName) {
        // Returns null for a node that is not a data node, for a null name, or when no field
        // matches. Otherwise it returns the first case-insensitive match in the node's own
        // spelling, so a request for "mc" can return "MC".
        if (!(resCatalogNodeDTO instanceof ResCatalogDataNodeDTO) || fieldName == null) {
            return null;
        }
        List<CatalogDataNodeFieldsDTO> nodeFields = ((ResCatalogDataNodeDTO) resCatalogNodeDTO).getFields();
        if (nodeFields == null) {
            return null;
        }
        for (CatalogDataNodeFieldsDTO fld : nodeFields) {
            if (fld != null && fieldName.equalsIgnoreCase(fld.getName())) {
                return fld.getName();
            }
        }
        return null;
    }

    /**
     * Filter-based counterpart of queryData. It casts the node to a data node, requires a valid
     * dataset and at least one field, runs dataSourceService.queryData with the given filter, and
     * post-processes the rows with queryResultFieldConvert.
     */
    private DataQueryResult queryGeoDataset(ResCatalogNodeDTO resCatalogNodeDTO, QueryFilterDTO queryFilterDTO) {
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        if (resCatalogDataNodeDTO == null) {
            throw new RuntimeException("数据节点不存在");
        }
        DatasetDTO dataset = resCatalogDataNodeDTO.getDataset();
        Assert.notNull(dataset, "实体数据不存在！");
        // An invalid dataset fails with the dataset's own invalid message.
        Assert.isTrue(dataset.getValid(), dataset.getInvalidMessage());

        List<CatalogDataNodeFieldsDTO> nodeFields = resCatalogDataNodeDTO.getFields();
        //只查询要展示和作为名称的字段
        List<CatalogDataNodeFieldsDTO> queryFields = new ArrayList<>();

        if (nodeFields != null && nodeFields.size() > 0) {
            //取展示的字段
            List<String> fieldNameList = new ArrayList<>();
            for (CatalogDataNodeFieldsDTO fld : nodeFields) {
                // A field is kept when it is marked for display or as the data name; these kept
                // fields drive queryResultFieldConvert.
                if (Boolean.TRUE.equals(fld.getDisplay()) || Boolean.TRUE.equals(fld.getDataName())) {
                    queryFields.add(fld);
                    fieldNameList.add(fld.getName());
                }
            }

            DataQueryResult result = null;
            // Types 1 to 4 are queried under the dataset's own id. Types 5 and 6 are cast to their
            // DTOs and queried under their linked geo dataset id. Any other type throws.
            DatasetTypeEnum datasetType = DatasetTypeEnum.getByValue(dataset.getType());
            switch (datasetType.getValue()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    result = dataSourceService.queryData(dataset.getId(), queryFilterDTO);
                    break;
                case 5:
                    result = dataSourceService.queryData(((DatumDatasetDTO) dataset).getGeoDatasetId(), queryFilterDTO);
                    break;
                case 6:
                    result = dataSourceService.queryData(((ModelDatasetDTO) dataset).getGeoDatasetId(), queryFilterDTO);
                    break;
                default:
                    throw new RuntimeException("不支持的查询类型：" + datasetType);
            }
            Assert.notNull(result, "未查询到数据！");

            //处理数据
            queryResultFieldConvert(result, queryFields);

            return result;
        } else {
            // A node with no field list fails here, before any query runs.
            throw new RuntimeException("[" + resCatalogNodeDTO.getNodeName() + "]节点字段为空");
        }
    }
    //这个方法是查询属性数据的
    //查询出来的是一个featureresult类的列表
    private DataQueryResult queryData(QueryByObjectIdDTO queryByObjectIdDTO, ResCatalogNodeDTO resCatalogNodeDTO) {
        // Looks up a single feature by object id, asking only for the display and data-name
        // fields, then applies dictionary names, the feature name and field hiding through
        // queryResultFieldConvert.
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        if (resCatalogDataNodeDTO == null) {
            throw new RuntimeException("数据节点不存在");
        }
        DatasetDTO dataset = resCatalogDataNodeDTO.getDataset();
        Assert.notNull(dataset, "实体数据不存在！");
        Assert.isTrue(dataset.getValid(), dataset.getInvalidMessage());

        List<CatalogDataNodeFieldsDTO> nodeFields = resCatalogDataNodeDTO.getFields();
        //只查询要展示和作为名称的字段
        List<CatalogDataNodeFieldsDTO> queryFields = new ArrayList<>();

        if (nodeFields != null && nodeFields.size() > 0) {
            //取展示的字段
            List<String> fieldNameList = new ArrayList<>();
            for (CatalogDataNodeFieldsDTO fld : nodeFields) {
                if (Boolean.TRUE.equals(fld.getDisplay()) || Boolean.TRUE.equals(fld.getDataName())) {
                    queryFields.add(fld);
                    fieldNameList.add(fld.getName());
                }
            }
            // For kept fields NAME (display) and CODE (data name only) this gives "NAME,CODE", so
            // both are fetched even though CODE is hidden afterwards.
            String fieldNames = String.join(",", fieldNameList);

            DataQueryResult result = null;
            DatasetTypeEnum datasetType = DatasetTypeEnum.getByValue(dataset.getType());
            // Same dataset-type dispatch as queryGeoDataset, but through
            // geoDatabaseService.queryByObjectId.
            switch (datasetType.getValue()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    result = geoDatabaseService.queryByObjectId(dataset.getId(), queryByObjectIdDTO.getObjectId(), fieldNames, true);
                    break;
                case 5:
                    result = geoDatabaseService.queryByObjectId(((DatumDatasetDTO) dataset).getGeoDatasetId(), queryByObjectIdDTO.getObjectId(), fieldNames, true);
                    break;
                case 6:
                    result = geoDatabaseService.queryByObjectId(((ModelDatasetDTO) dataset).getGeoDatasetId(), queryByObjectIdDTO.getObjectId(), fieldNames, true);
                    break;
                default:
                    throw new RuntimeException("不支持的查询类型：" + datasetType);
            }
            Assert.notNull(result, "未查询到数据！");

            //处理数据
            queryResultFieldConvert(result, queryFields);

            return result;
        } else {
            throw new RuntimeException("[" + resCatalogNodeDTO.getNodeName() + "]节点字段为空");
        }
    }

    /**
     * Rewrites the result in place. The field list shrinks to the display fields in nodeFields
     * order, dictionary codes become names, each feature's name is taken from the data-name field,
     * and attributes of non-display fields are removed. An empty or null nodeFields leaves the
     * result unchanged.
     */
    private void queryResultFieldConvert(DataQueryResult result, List<CatalogDataNodeFieldsDTO> nodeFields) {
        if (nodeFields != null && nodeFields.size() > 0) {
            Map<String, Map<String, String>> fieldValueMap = new HashMap<>(0); //key:字段名，value子项（值，名称）

            List<ReturnField> returnFields = new ArrayList<>();
            //获取字段的字典值
            for (CatalogDataNodeFieldsDTO field : nodeFields) {
                // Dictionary maps are built once per field before the rows are walked, not once
                // per row.
                fieldValueMap.put(field.getName(), getFieldValueMap(field));

                if (field.getDisplay()) {
                    // A display field is matched to the returned field list by exact name; display
                    // fields the query did not return are left out.
                    ReturnField returnField = ListUtil.find(result.getFields(), f -> f.getName().equals(field.getName()));
                    if (returnField != null) {
                        returnFields.add(returnField);
                    }
                }
            }
            result.setFields(returnFields);

            //遍历数据，处理字典值和隐藏字段
            for (FeatureResult featureResult : result.getData()) {
                for (CatalogDataNodeFieldsDTO field : nodeFields) {
                    if (StringUtil.isNotEmpty(field.getDictionaryKey()) && featureResult.getAttributes().containsKey(field.getName())) {
                        Object fieldValue = featureResult.getAttributes().get(field.getName());
                        // A null value is looked up under the text "NULL", so a dictionary code
                        // "NULL" can give nulls a label. Values with no dictionary entry are kept
                        // as they are: with {1: A}, a value 1 becomes "A" and a value 9 stays 9.
                        String fieldValueString = fieldValue == null ? "NULL" : fieldValue.toString();
                        Map<String, String> valueMap = fieldValueMap.get(field.getName());
                        if (valueMap.containsKey(fieldValueString)) {
                            featureResult.getAttributes().put(field.getName(), valueMap.get(fieldValueString));
                        }
                    }

                    // The name is set before the hidden-field removal below, so a data-name field
                    // that is not displayed still provides the feature name.
                    if (Boolean.TRUE.equals(field.getDataName())) {
                        featureResult.setName(featureResult.getAttributes().get(field.getName()));
                    }

                    // Removal comes last in the loop, so a hidden field can still be translated
                    // and used as the name first.
                    if (!field.getDisplay()) {
                        //删除不显示字段
                        featureResult.getAttributes().remove(field.getName());
                    }
                }
            }
        }
    }

    /**
     * Returns an empty map when the field has no dictionary key or the dictionary lookup fails;
     * the failure is only logged.
     */
    private Map<String, String> getFieldValueMap(CatalogDataNodeFieldsDTO field) {
        Map<String, String> keyValue = new HashMap<>(0);
        if (field != null && StringUtil.isNotEmpty(field.getDictionaryKey())) {
            try {
                DmDictValueDTO dictValueTree = dictionaryService.getDictionaryTree(field.getDictionaryKey());
                if (dictValueTree != null) {
                    keyValue = getFieldValueMap(dictValueTree);
                }
            } catch (Exception e) {
                log.error(field.getDictionaryKey(), e);
            }
        }
        return keyValue;
    }

    /**
     * Flattens every descendant of the given node into one code-to-name map; the root node itself
     * is not included. Children A (code 01) with child B (code 0101) give {01: A, 0101: B}. When
     * codes repeat, the entry met later overwrites the earlier one.
     */
    private Map<String, String> getFieldValueMap(DmDictValueDTO dictValueTree) {
        Map<String, String> keyValue = new HashMap<>(0);
        List<DmDictValueDTO> dicValues = dictValueTree.getChildren();
        for (DmDictValueDTO dictValue : dicValues) {
            keyValue.put(dictValue.getCode(), dictValue.getName());
            if (dictValue.getChildren() != null && dictValue.getChildren().size() > 0) {
                keyValue.putAll(getFieldValueMap(dictValue));
            }
        }
        return keyValue;
    }

    /**
     * Returns null for type 1 catalogs or a null mapping list. The flag values are fixed.
     * YearMonth is set only for exactly one mapping, from that mapping's year. Blocks is the
     * request's own list, so every catalog's parameters share one list object.
     */
    private Map buildYZFXQueryParams(CodequeryRequestData requestData, CodequeryCatalog codequeryCatalog) {
        if (codequeryCatalog.getType() != 1 && codequeryCatalog.getVersionTableMappings() != null) {
            Map geoserverRequestParams = new HashMap<>();
            geoserverRequestParams.put("AnalysisID", requestData.getAnalysisId());
            geoserverRequestParams.put("Blocks", requestData.getBlocks());
            geoserverRequestParams.put("saverecord", true);
            geoserverRequestParams.put("SFFHTX", true);
            geoserverRequestParams.put("unCovered", false);//是否反选
            geoserverRequestParams.put("async", true);
            if (codequeryCatalog.getVersionTableMappings().size() == 1) {
                geoserverRequestParams.put("YearMonth", codequeryCatalog.getVersionTableMappings().get(0).getYear());
            }
            return geoserverRequestParams;
        }
        return null;
    }

    /**
     * 4.1版本适配
     * 将catalog表中嵌套的参数转到API参数中
     */
    private Map buildYZFX41QueryParams(CodequeryRequestData requestData, CodequeryCatalog codequeryCatalog) {
        // Same base flags as buildYZFXQueryParams, plus a single customAnalysisItem whose
        // analysisDatas holds one entry per version mapping. This is the only builder that writes
        // the singular customAnalysisItem key, so queryJzDetail and queryJzFields only work for
        // catalogs whose parameters came from here.
        if (codequeryCatalog.getType() != 1 && codequeryCatalog.getVersionTableMappings() != null) {
            Map geoserverRequestParams = new HashMap<>();
            geoserverRequestParams.put("AnalysisID", requestData.getAnalysisId());
            geoserverRequestParams.put("Blocks", requestData.getBlocks());
            geoserverRequestParams.put("saverecord", true);
            geoserverRequestParams.put("SFFHTX", true);
            geoserverRequestParams.put("unCovered", false);//是否反选
            geoserverRequestParams.put("async", true);               //GEOSERVER4.1
            //analysisData
            JSONObject customAnalysisItem = new JSONObject();             //GEOSERVER4.1
            JSONArray analysisDatas = new JSONArray();
            if (codequeryCatalog.getVersionTableMappings().size() == 1) {
                analysisDatas.add(getAnalysisDataParm(codequeryCatalog.getVersionTableMappings().get(0)));
            } else {
                //多版本数据
                for (VersionTableMapping curVersion : codequeryCatalog.getVersionTableMappings()) {
                    analysisDatas.add(getAnalysisDataParm(curVersion));
                }
            }
            customAnalysisItem.put("analysisDatas", analysisDatas);
            String customServiceClass = codequeryCatalog.getCustomServiceClass();
            //兼容微观查询：需要传空 默认使用公共算法类调用
            if ("yzfx-common".equals(customServiceClass) || "com.cn.geoserver4.baseservice.yzfx.service.yzfx.YZFXCustomDatasourceService".equals(customServiceClass)) {
                customServiceClass = "";
            }
            customAnalysisItem.put("analysisAlgorithm", customServiceClass);
            customAnalysisItem.put("analysisItemName", null);

            geoserverRequestParams.put("customAnalysisItem", customAnalysisItem); //单数据时使用（目前微观查询）
            return geoserverRequestParams;
        }
        return null;
    }

    /**
     * 关联分析特殊处理，每个版本一个分析项
     */
    private Map buildGXFXQueryParams(CodequeryRequestData requestData, CodequeryCatalog codequeryCatalog) {
        // One customAnalysisItem per version, each with one analysis data entry and
        // analysisItemName set to the version's nodeId. generalAnalysis later matches
        // GLFXResult.serviceType against that same nodeId.
        if (codequeryCatalog.getType() != 1 && codequeryCatalog.getVersionTableMappings() != null) {
            Map geoserverRequestParams = new HashMap<>();
            geoserverRequestParams.put("AnalysisID", requestData.getAnalysisId());
            geoserverRequestParams.put("Blocks", requestData.getBlocks());
            geoserverRequestParams.put("saverecord", true);
            geoserverRequestParams.put("SFFHTX", true);
            geoserverRequestParams.put("unCovered", false);//是否反选
            geoserverRequestParams.put("async", true);
            JSONArray customAnalysisItems = new JSONArray();
            for (VersionTableMapping curVersion : codequeryCatalog.getVersionTableMappings()) {
                JSONObject customAnalysisItem = new JSONObject();                             //GEOSERVER4.1
                JSONArray analysisDatas = new JSONArray();
                analysisDatas.add(getAnalysisDataParm(curVersion));

                customAnalysisItem.put("analysisDatas", analysisDatas);
                customAnalysisItem.put("analysisAlgorithm", null);
                customAnalysisItem.put("analysisItemName", curVersion.getNodeId());
                customAnalysisItems.add(customAnalysisItem);
            }
            geoserverRequestParams.put("customAnalysisItems", customAnalysisItems);
            return geoserverRequestParams;
        }
        return null;
    }

    private JSONObject getAnalysisDataParm(VersionTableMapping curVersion) {
        // Node lookups go through resCatalogService for each version, so building parameters costs
        // one lookup per mapping.
        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        if (resCatalogDataNodeDTO == null) {
            throw new RuntimeException("数据节点不存在");
        }

        // The dataset is cast to FeatureClassDTO, so a node backed by another dataset type fails
        // with ClassCastException here.
        FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset(); //元数据
        // Dots in the full name become path separators: dsKey ds1 with full name schema.table
        // gives "geoserver:ds1/schema/table". queryJzDetail later takes the last "/" segment,
        // "table", as the table name.
        String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/" + featureDatasetDTO.getFullName().replace(".", "/");

        JSONObject analysisData = new JSONObject();
        analysisData.put("dataType", "default");
        analysisData.put("fields", null);

        analysisData.put("whereClause", null);
        analysisData.put("dataUrl", dataUrl);
        String shapeField = featureDatasetDTO.getShapeField();
        // shapeField is added only when it is non-empty; fields and whereClause are always sent as
        // null.
        if (StringUtils.isNotEmpty(shapeField)) {
            analysisData.put("shapeField", shapeField);
        }
        return analysisData;
    }

    /**
     * page is 1-based: page 3 with size 20 gives offset 40. Only records and total are set on the
     * returned Page.
     */
    @Override
    public IPage<CodequeryTask> queryPage(String userId, Integer page, Integer size, String tag, String keyword) {
        Page<CodequeryTask> taskPage = new Page<>();
        taskPage.setRecords(baseMapper.queryPage(userId, (page - 1) * size, size, tag, keyword));
        taskPage.setTotal(baseMapper.queryPageCount(userId, tag, keyword));
        return taskPage;
    }

    /**
     * Returns null when the task does not exist. param is read back with JsonUtils.parseWithRefs
     * and re-serialized with Gson before the task is returned; the task is not saved again.
     */
    @Override
    public CodequeryTask queryTaskInfo(String taskId) {
        CodequeryTask task = getById(taskId);
        if (task == null) {
            System.out.println("任务不存在！");
            return null;
        }
        Gson gson = new Gson();
        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        task.setParam(gson.toJson(param));
        return task;
    }

    /**
     * Needs the clicked feature stored under "baseInfo". A task created without base info only
     * yields a geometry, has null data and returns null here. The feature must have an "f_id"
     * attribute and a table name starting with "tbtsk_task" in any letter case; that id is then
     * sent as TBID.
     */
    @Override
    public JSONObject querJzImages(String taskId, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        // The check that data is non-null is what rejects tasks that only have the block geometry
        // fallback.
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId") || tableData.getData() == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        JSONObject baseInfoItemFeatureDataAttributes = tableData.getData().getJSONObject("attributes");
        if (baseInfoItemFeatureDataAttributes == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        String f_id = baseInfoItemFeatureDataAttributes.getString("f_id");
        if (f_id == null) {
            System.out.println("图斑id不存在！");
            return null;
        }
        String tableName = tableData.getTableName();
        if (!tableName.toLowerCase().startsWith("tbtsk_task")) {
            System.out.println("不是举证图斑！");
            return null;
        }

        //请求举证服务，获取相片
        Map queryParams = buildMediaQueryParams(null, null, f_id, null, null, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, jzcxServiceName);
        return jzcxService.queryMedias(queryParams, serviceName);
    }

    @Override
    public JSONObject querJzImages(String taskId, String tbid, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        if (task == null) {
            System.out.println("任务不存在！");
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        //请求举证服务，获取相片
        Map queryParams = buildMediaQueryParams(null, null, tbid, null, null, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, jzcxServiceName);
        return jzcxService.queryMedias(queryParams, serviceName);
    }

    //查询历史相片数据
    @Override
    public JSONObject queryJzHisImages(String taskId, Double buffer, Integer page, Integer pageSize) {
        // Looks up photos around the task's geometry and groups them by month. A missing task, or
        // a result that cannot be read, gives null through the caught exception.
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());

        // 1、参数校验
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        // 2、获取块的wkt范围
        String geometry = tableData.getWkt();
        if (geometry == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        // The geometry is wrapped as a single block with fixed DK_ID and WKID values; the same
        // wrapping is repeated in the user, drone and tower queries.
        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);

        // 3、根据图块请求对应服务，获取相关相片信息
        Map queryParams = buildMediaQueryParams(null, null, null, blocks, buffer, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, jzcxServiceName); // 选择举证查询服务

        JSONObject responseObj = jzcxService.queryPhotos(queryParams, serviceName); // 根据请求参数发送服务，查询相关的相片信息

        // 4、处理结果，按时间分组
        JSONArray jsonArray = responseObj.getJSONArray("Results"); //获取该服务请求到的结果

        Map<String, JSONArray> listMap = new HashMap<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");//设置日期格式
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String TIME = obj.getString("TIME");

                // Grouping key rules: a null TIME goes to "未知时间". A string containing "-" and ":"
                // and longer than 6 characters keeps its first 7 characters, the yyyy-MM prefix of
                // a yyyy-MM-dd HH:mm:ss value. A numeric string is read as epoch milliseconds and
                // formatted as yyyy-MM in the server's default time zone. Anything else also goes
                // to "未知时间".
                String groupKey = "未知时间";
                if (TIME == null) {
                    // 时间缺失，归为未知时间
                } else if (TIME.contains("-") && TIME.contains(":") && TIME.length() > 6) {
                    // 取年月部分（yyyy-MM）
                    groupKey = TIME.substring(0, 7);
                } else {
                    try {
                        // 将字符串转换为时间戳
                        long inputTimestamp =  Long.parseLong(TIME);
                        // 将时间戳转换为日期对象
                        Date inputDate = new Date(inputTimestamp);
                        groupKey = df.format(inputDate);
                    } catch (NumberFormatException e) {
                        // 无法解析的时间，归为未知时间
                    }
                }

                if (!listMap.containsKey(groupKey)) {
                    listMap.put(groupKey, new JSONArray());
                }
                listMap.get(groupKey).add(obj); // 将该结果添加到当前key（时间）对应的列表中，因为一个时间对应多条结果
            }
        }
        listMap.remove("");

        // 5、返回需要的时间信息
        JSONObject result = new JSONObject();

        // yyyy-MM keys sort chronologically as plain strings. "未知时间" begins with a character above
        // all digits, so it comes last both in times and in the TreeMap under info.
        result.put("times", listMap.keySet().stream().sorted().collect(Collectors.toList()));
        result.put("info", new TreeMap<>(listMap));
        return result;
    }

    @Override
    public JSONObject queryJzUsers(String taskId, Double buffer, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        String geometry = tableData.getWkt();
        if (geometry == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);

        //请求举证服务，获取用户信息
        Map queryParams = buildMediaQueryParams(null, null, null, blocks, buffer, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, jzcxServiceName);
        return jzcxService.queryUsers(queryParams, serviceName);
    }

    //查询无人机列表
    @Override
    public JSONObject queryJzDrone(String taskId, Double buffer, String sn, Integer online, Integer state, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        String geometry = tableData.getWkt();
        if (geometry == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);

        //请求无人机服务
        Map queryParams = buildDroneQueryParams(sn, state, online, blocks, buffer, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, droneServiceName);
        return droneService.queryList(queryParams, serviceName);
    }

    @Override
    public JSONObject getLiveUrl(String taskId, String sn) {
        CodequeryTask task = getById(taskId);
        if (task == null) {
            System.out.println("任务不存在！");
            return null;
        }
        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        //请求无人机服务
        Map queryParams = buildDroneQueryParams(sn, null, null, null, null, null, null);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, droneServiceName);
        return droneService.getLiveUrl(queryParams, serviceName);
    }

    //获取无人机动态
    @Override
    public JSONObject getDroneOnOff(String taskId, Double buffer, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        String geometry = tableData.getWkt();
        if (geometry == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);

        //请求无人机服务
        Map queryParams = buildDroneQueryParams(null, null, null, blocks, buffer, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, droneServiceName);
        return droneService.getDroneOnOff(queryParams, serviceName);
    }

    @Override
    public JSONObject queryJzDetail(String taskId, String catalogid, String tbid) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        //获取图层配置信息
        if (!param.containsKey(catalogid) || ObjectUtils.isEmpty(param.getJSONObject(catalogid))
                || !param.getJSONObject(catalogid).containsKey("customAnalysisItem")) {
            System.out.println("不存在该图层！");
            return null;
        }
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        JSONObject customAnalysisItem = param.getJSONObject(catalogid).getJSONObject("customAnalysisItem");
        if (ObjectUtils.isEmpty(customAnalysisItem)) {
            System.out.println("不存在该图层！");
            return null;
        }

        JSONArray analysisDatas = customAnalysisItem.getJSONArray("analysisDatas");
        // Only the first analysis data entry is read, so for multi-version catalogs the first
        // version's table is used.
        JSONObject analysisData = analysisDatas.getJSONObject(0); //注意：目前就只取一个数据
        String dataUrl = analysisData.getString("dataUrl");
        String[] dataUrls = dataUrl.split("/");
        String tablename = dataUrls[dataUrls.length - 1];

        //请求服务，获取图斑的详细数据
        Map queryParams = buildMediaQueryParams(null, tablename, tbid, null, null, null, null);
        String serviceName = getServiceName(schemeId, jzcxServiceName);
        return jzcxService.queryDetail(queryParams, serviceName);
    }

    @Override
    public JSONObject queryJzFields(String taskId, String catalogid) {
        CodequeryTask task = getById(taskId);
        if (task == null) {
            System.out.println("任务不存在！");
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        //获取图层配置信息
        if (!param.containsKey(catalogid) || ObjectUtils.isEmpty(param.getJSONObject(catalogid))
                || !param.getJSONObject(catalogid).containsKey("customAnalysisItem")) {
            System.out.println("不存在该图层！");
            return null;
        }
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        JSONObject customAnalysisItem = param.getJSONObject(catalogid).getJSONObject("customAnalysisItem");
        if (ObjectUtils.isEmpty(customAnalysisItem)) {
            System.out.println("不存在该图层！");
            return null;
        }

        JSONArray analysisDatas = customAnalysisItem.getJSONArray("analysisDatas");
        JSONObject analysisData = analysisDatas.getJSONObject(0); //注意：目前就只取一个数据
        String dataUrl = analysisData.getString("dataUrl");
        String[] dataUrls = dataUrl.split("/");
        String tablename = dataUrls[dataUrls.length - 1];

        //请求服务，获取图斑的字段数据
        Map queryParams = buildMediaQueryParams(null, tablename, null, null, null, null, null);
        String serviceName = getServiceName(schemeId, jzcxServiceName);
        return jzcxService.queryFields(queryParams, serviceName);
    }

    //获取铁塔数据
    @Override
    public JSONObject queryTowers(String taskId, Double buffer, Integer page, Integer pageSize) {
        CodequeryTask task = getById(taskId);
        TableData tableData = null;
        try {
            tableData = checkTaskDataAndGetFeatureData(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject param = JsonUtils.parseWithRefs(task.getParam());
        if (!param.containsKey("baseInfo") || ObjectUtils.isEmpty(param.getJSONObject("baseInfo")) || !param.getJSONObject("baseInfo").containsKey("schemeId")) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        String geometry = tableData.getWkt();
        if (geometry == null) {
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }

        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);

        //获取铁塔数据
        Map queryParams = buildMediaQueryParams(null, null, null, blocks, buffer, page, pageSize);
        String schemeId = param.getJSONObject("baseInfo").getString("schemeId");
        String serviceName = getServiceName(schemeId, irontowerServiceName);
        return iirontowerService.queryTowers(queryParams, serviceName);
    }

    // 根据任务id删除任务
    @Override
    public void deleteTaskById(String id) {
        // 删除数据库记录
        removeById(id);

        // 移除缓存中这个id对应的运行中的任务
        taskCache.removeRunningTask(id);
        // Cache removal runs whether or not a row was actually deleted.
        log.info("任务已删除, taskId: {}", id);
    }

    /**
     * The cache is touched only after the batch update reports success. Status 0 tasks are updated
     * in the cache and all others are removed, so finished tasks leave the running set.
     */
    @Override
    public boolean updateBatchById(Collection<CodequeryTask> entityList) {
        boolean result = super.updateBatchById(entityList);

        // 批量更新成功后，更新缓存
        if (result) {
            for (CodequeryTask task : entityList) {
                if (task.getStatus() == 0) {
                    // 只有正在运行的任务才需要更新缓存
                    taskCache.updateRunningTask(task);
                } else {
                    // 如果状态不是运行中，从缓存中移除
                    taskCache.removeRunningTask(task.getId());
                }
            }
            log.debug("批量更新任务完成，同时更新缓存, 任务数: {}", entityList.size());
        }

        return result;
    }

    /**
     * Every save in this class goes through here, so a status-0 task is added to taskCache and any
     * other status removes it. startAnalysisBySchemeAndLayers relies on this for caching.
     */
    @Override
    public boolean saveOrUpdate(CodequeryTask entity) {
        boolean result = super.saveOrUpdate(entity);

        // 保存或更新成功后，更新缓存
        if (result) {
            if (entity.getStatus() == 0) {
                // 只有正在运行的任务才需要更新缓存
                taskCache.addRunningTask(entity);
            } else {
                // 如果状态不是运行中，从缓存中移除
                taskCache.removeRunningTask(entity.getId());
            }
            log.debug("保存或更新任务完成，同时更新缓存, taskId: {}, status: {}",
                    entity.getId(), entity.getStatus());
        }

        return result;
    }

    //======================================任务相关底层函数================================
    //检查任务数据，并获取基本信息中的图斑数据
    private TableData checkTaskDataAndGetFeatureData(CodequeryTask task) throws Exception {
        // Returns the clicked feature when the result holds a "baseInfo" entry: results[0].data[0]
        // as the feature, results[0].name as the table name and the feature's "geometry" as the
        // WKT. Otherwise it returns only the first block's WKT from param.baseInfo.blocks, with
        // data and tableName left null. A missing task, a missing result or a malformed entry
        // throws.
        if (task == null) {
            throw new Exception("任务不存在！");
        }
        JSONArray results = JSONArray.parseArray(task.getResult());
        if (results == null) {
            throw new Exception("任务结果集不存在！");
        }

        JSONObject baseInfo = findObjectByCatalogId(results, "baseInfo"); //只有点选区域进入该种方法时才有
        if (baseInfo == null) {
            JSONObject param;
            // The fallback covers tasks created without a clicked node, whose area comes only from
            // the request blocks.
            if (StringUtils.isNotEmpty(task.getParam())) {
                param = JSONObject.parseObject(task.getParam());
                JSONObject baseInfoFromParam = param.getJSONObject("baseInfo");
                JSONArray blocks = baseInfoFromParam.getJSONArray("blocks");
                String geometry = blocks.getJSONObject(0).getString("WKT");
                TableData tableData = new TableData();
                tableData.setWkt(geometry);
                return tableData;
            } else {
                throw new Exception("任务的基本信息不存在！");
            }
        }

        JSONArray baseInfoResults = baseInfo.getJSONArray("results");
        if (baseInfoResults == null) {
            throw new Exception("任务的基本信息格式不正确！");
        }

        JSONObject baseInfoItem = baseInfoResults.getJSONObject(0);
        if (baseInfoItem == null) {
            throw new Exception("任务的基本信息格式不正确！");
        }

        JSONArray baseInfoItemFeatures = baseInfoItem.getJSONArray("data");
        if (baseInfoItemFeatures == null) {
            throw new Exception("任务的基本信息格式不正确！");
        }

        JSONObject baseInfoItemFeatureData = baseInfoItemFeatures.getJSONObject(0);
        if (baseInfoItemFeatureData == null) {
            throw new Exception("任务的基本信息格式不正确！");
        }

        String tableName = baseInfoItem.getString("name");
        TableData tableData = new TableData();
        tableData.setData(baseInfoItemFeatureData);
        tableData.setTableName(tableName);
        tableData.setWkt(tableData.getData().getString("geometry"));
        return tableData;
    }

    //根据子项（对应JSONObject参数）里的catalogid查询当前JSONObject
    private JSONObject findObjectByCatalogId(JSONArray results, String catalogId) {
        // Returns the first element whose catalogId equals the given id, or null; elements without
        // that key are skipped.
        for (int i = 0; i < results.size(); i++) {
            JSONObject jsonObject = results.getJSONObject(i);
            if (jsonObject.containsKey("catalogId") && catalogId.equals(jsonObject.getString("catalogId"))) {
                return jsonObject; // 找到目标 JSONObject，返回
            }
        }
        return null; // 找不到目标对象时返回 null
    }

    /**
     * 构造查询参数对象
     *
     * @param sn             无人机sn号
     * @param state          状态
     * @param online         是否在线
     * @param blocks         图斑范围
     * @param bufferDistance 缓冲距离
     * @param page           第几页
     * @param pageSize       每页数量
     * @return Map对象
     */
    private Map buildDroneQueryParams(String sn, Integer state, Integer online, List<Map> blocks, Double bufferDistance, Integer page, Integer pageSize) {
        // Always returns searchCount, SFFHTX and a filter with page and rows, defaulting to 1 and
        // 10. Blocks and bufferDistance (default 0) are added only when blocks is non-empty.
        // getLiveUrl, for example, sends {sn, searchCount, SFFHTX, filter{page 1, rows 10}}.
        Map geoserverRequestParams = new HashMap<>();

        if (page == null) {
            page = 1;
        }
        if (pageSize == null) {
            pageSize = 10;
        }

        if (ObjectUtils.isNotEmpty(blocks)) {
            geoserverRequestParams.put("Blocks", blocks);
            if (bufferDistance == null) {
                bufferDistance = 0d;
            }
            geoserverRequestParams.put("bufferDistance", bufferDistance);
        }

        if (StringUtils.isNotEmpty(sn)) {
            geoserverRequestParams.put("sn", sn);
        }

        if (ObjectUtils.isNotEmpty(state)) {
            geoserverRequestParams.put("state", state);
        }
        if (ObjectUtils.isNotEmpty(online)) {
            geoserverRequestParams.put("online", online);
        }
        geoserverRequestParams.put("searchCount", true);//进行分页查询（总数量）
        geoserverRequestParams.put("SFFHTX", true);

        JSONObject filter = new JSONObject();
        filter.put("page", page); //第几页
        filter.put("rows", pageSize); //每页数量
        geoserverRequestParams.put("filter", filter);

        return geoserverRequestParams;
    }

    /**
     * Returns an empty map when bizid, dataTableName, tbid and blocks are all empty, with no
     * paging either. Otherwise each non-empty selector is added under its upper-case key. For
     * example, a tbid alone with null paging gives {TBID, searchCount, SFFHTX, filter{page 1, rows
     * 10}}.
     */
    @Override
    public Map buildMediaQueryParams(String bizid, String dataTableName, String tbid, List<Map> blocks, Double bufferDistance, Integer page, Integer pageSize) {
        Map geoserverRequestParams = new HashMap<>();

        if (StringUtils.isEmpty(bizid) && StringUtils.isEmpty(dataTableName) && StringUtils.isEmpty(tbid) && ObjectUtils.isEmpty(blocks)) {
            return geoserverRequestParams;
        }

        if (page == null) {
            page = 1;
        }
        if (pageSize == null) {
            pageSize = 10;
        }

        if (ObjectUtils.isNotEmpty(blocks)) {
            geoserverRequestParams.put("Blocks", blocks);
            if (bufferDistance == null) {
                bufferDistance = 0d;
            }
            geoserverRequestParams.put("bufferDistance", bufferDistance);
        }

        if (StringUtils.isNotEmpty(bizid)) {
            geoserverRequestParams.put("BIZID", bizid);
        }
        if (StringUtils.isNotEmpty(dataTableName)) {
            geoserverRequestParams.put("DATATABLENAME", dataTableName);
        }
        if (StringUtils.isNotEmpty(tbid)) {
            geoserverRequestParams.put("TBID", tbid);
        }
        geoserverRequestParams.put("searchCount", true);//进行分页查询（总数量）
        geoserverRequestParams.put("SFFHTX", true);

        JSONObject filter = new JSONObject();
        filter.put("page", page); //第几页
        filter.put("rows", pageSize); //每页数量
        geoserverRequestParams.put("filter", filter);

        return geoserverRequestParams;
    }

    /**
     * 获取方案的拓展配置的服务名
     *
     * @param schemeId       方案id
     * @param ServiceNameKey 键名
     * @return 服务名
     */
    private String getServiceName(String schemeId, String ServiceNameKey) {
        // With customConfig {"jzcxServiceName": "svcA"}, the key jzcxServiceName yields "svcA". A
        // missing scheme, an empty config, a missing key or an empty value each throw
        // RuntimeException, so callers never receive a blank service name.
        CodequeryScheme scheme = codequerySchemeService.queryById(schemeId);
        if (scheme != null && !StringUtils.isEmpty(scheme.getCustomConfig())) {
            JSONObject customParam = JSONObject.parseObject(scheme.getCustomConfig());
            if (customParam.containsKey(ServiceNameKey)) {
                String serviceName = customParam.getString(ServiceNameKey);
                if (StringUtils.isEmpty(serviceName)) {
                    throw new RuntimeException("方案配置扩展参数没有配置对应服务！");
                }
                return serviceName;
            } else {
                throw new RuntimeException("方案配置扩展参数没有配置对应服务！");
            }
        } else {
            throw new RuntimeException("方案不存在或者方案没有配置扩展参数！");
        }
    }

    /**
     * Carries what checkTaskDataAndGetFeatureData found: the stored feature object, its table name
     * and its WKT. In the block-geometry fallback only wkt is set, and callers test data for null
     * to tell the two cases apart.
     */
    class TableData {
        private String tableName;
        private com.alibaba.fastjson.JSONObject data;
        private String wkt;

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public com.alibaba.fastjson.JSONObject getData() {
            return data;
        }

        public void setData(com.alibaba.fastjson.JSONObject data) {
            this.data = data;
        }

        public String getWkt() {
            return wkt;
        }

        public void setWkt(String wkt) {
            this.wkt = wkt;
        }
    }
}
