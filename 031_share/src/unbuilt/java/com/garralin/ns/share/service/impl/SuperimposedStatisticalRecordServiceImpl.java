/*
 * Runs overlay statistics on a pair of tables through a task and caches the results.
 * addSuperimposedStatisticalRecord validates the record and looks for a stored record with the
 * same table pair. If none exists, it builds a task whose param merges the record's own param with
 * the table details from buildQueryParam, submits it, caches the record in Redis under the task
 * id, and saves it. The finish listener registered at start-up reads that Redis entry when the
 * task succeeds and calls the add method again. That call finds the saved record and gets the
 * results through getCustomStat, which caches engine replies in Redis by an MD5 of the request.
 * Delete removes a record together with its task, and a paged query lists records.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.common.support.Md5Utils;
import com.garralin.ns.common.support.RedisUtil;
import com.garralin.ns.share.constant.EnumOnlineStatisticsUrl;
import com.garralin.ns.share.constant.EnumXxlTaskType;
import com.garralin.ns.share.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.share.mapper.SuperimposedStatisticalRecordMapper;
import com.garralin.ns.share.service.SuperimposedStatisticalRecordService;
import com.garralin.ns.sys.service.IAnalysisEngineService;
import com.garralin.ns.task.constant.TaskListener;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SuperimposedStatisticalRecordServiceImpl extends ServiceImpl<SuperimposedStatisticalRecordMapper, SuperimposedStatisticalRecord> implements SuperimposedStatisticalRecordService {

    private static final Logger logger = LoggerFactory.getLogger(SuperimposedStatisticalRecordServiceImpl.class);

    @Resource
    private IAnalysisEngineService iAnalysisEngineService;

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private TaskService taskService;

    @Value("${xxlCallBackUrl}")
    private String callBackUrl;

    /**
     * Prefix for cached engine results; the suffix is the MD5 of the statistics request built in
     * getCustomStat.
     */
    private static final String DjfxStatResultRedisKey = "DjfxStatResult:";

    /**
     * Prefix for the pending record stored per task id; the finish listener uses it to recognise
     * tasks created by this service.
     */
    private static final String DjfxStatParamKey = "DjfxStatParamKey:";

    @PostConstruct
    public void postConstruct(){
        //在线统计任务回调
        TaskListener.addTaskFinishedListener(task -> {
            try {
                EnumTaskStatus status = EnumTaskStatus.getEnumByValue(task.getStatus());
                if(status != EnumTaskStatus.Succeed){
                    return true;
                }
                Object object = redisUtil.get(DjfxStatParamKey + task.getId());
                if(object != null){
                    SuperimposedStatisticalRecord record = (SuperimposedStatisticalRecord) object;
                    // Calling add again finds the record saved when the task was created, so it
                    // takes the existing-record branch and fetches and caches the statistics.
                    addSuperimposedStatisticalRecord(record);
                    return true;
                }
                //没找到，表示是其他地方创建的任务
                return true;
            }catch (Exception e){
                logger.error(e.getMessage());
            }
            return true;
        });

    }

    /**
     * 添加叠加分析记录
     * @param superimposedStatisticalRecord 叠加分析记录实体对象
     * @return /
     * @throws Exception e
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object addSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {

        //判断叠加记录是否存在，存在返回当前叠加的结果，不存在添加叠加记录并推送叠加任务到任务中心
        SuperimposedStatisticalRecord originSuperimposedStatisticalRecord = judgeIsRecExist(superimposedStatisticalRecord);
        // With no stored record for the table pair, a new task is created; otherwise the stored
        // record's task decides the reply.
        if(ObjectUtil.isNull(originSuperimposedStatisticalRecord)){
            //记录不存在，创建叠加任务
            Task task = Task.builder()
                    .status(EnumTaskStatus.Init.value)
                    .name(superimposedStatisticalRecord.getFirstTableName() + "|" + superimposedStatisticalRecord.getSecondTableName())
                    .group(EnumXxlTaskType.OnlineStatistics.type)
                    .handler(EnumOnlineStatisticsUrl.CreateAndStartTask.url)
                    .author("OnlineStatist")
                    .desc("OnlineStatist")
                    .build();
            Map<String,Object> param = buildQueryParam(superimposedStatisticalRecord);
            // An empty map means the first table's detail had no datasourceKey, so no task is
            // created.
            if(param.isEmpty()){
                throw new Exception("叠加任务接口异常，请联系管理员！");
            }
            // Keys from the record's own param are applied first, so "tables" and "callBackUrl"
            // built here take precedence. judgeIsRecExist has already ensured the param is
            // not blank.
            JSONObject mergedParam = JSONObject.parseObject(superimposedStatisticalRecord.getParam());
            mergedParam.putAll(param);
            task.setParam(JSONObject.toJSONString(mergedParam));
            taskService.add(task,true);

            // The task id is set before caching and saving, so both the Redis entry and the saved
            // row carry it; the finish listener later looks up this Redis entry.
            superimposedStatisticalRecord.setTaskId(task.getId());
            redisUtil.set(DjfxStatParamKey + task.getId(),superimposedStatisticalRecord);
            //添加叠加记录
            save(superimposedStatisticalRecord);
            // Status is read after add. Only a task that is already Succeed returns results now;
            // otherwise a pending message is returned and the listener fetches the results later.
            if(task.getStatus().equals(EnumTaskStatus.Succeed.value)) {
                //任务已完成,直接取结果
                return getCustomStat(superimposedStatisticalRecord);
            }
            else{
                return "在线统计任务创建成功！请稍后……";
            }
        }else{
            //查询结果，返回叠加结果
            Task task = taskService.getById(originSuperimposedStatisticalRecord.getTaskId());
            // The caller's record takes the stored task id, so getCustomStat queries the existing
            // task's job while keeping the caller's fields, filter and blocks.
            superimposedStatisticalRecord.setTaskId(originSuperimposedStatisticalRecord.getTaskId());
            // Results are fetched before the status check but returned only when the task has
            // succeeded; an empty or null result then gives the no-data message.
            JSONArray jsonArray = getCustomStat(superimposedStatisticalRecord);

            if(task.getStatus().equals(EnumTaskStatus.Succeed.value)) {
                if(jsonArray != null && jsonArray.size() > 0){
                    return jsonArray;
                }else{
                    return "当前在线统计无数据返回，请确认统计条件是否正确！";
                }
            }
            else{
                return "叠加数据正在生成中！请稍后……";
            }
        }
    }

    /**
     * 调用引擎接口获取统分析结果
     * @param superimposedStatisticalRecord 叠加分析记录实体对象
     * @return JSONArray 叠加分析结果
     * @throws Exception e
     */
    private JSONArray getCustomStat(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {
        //调用引擎接口获取统分析结果
        JSONArray jsonArray = new JSONArray();
        // A null record skips the lookup and returns the empty array.
        if(ObjectUtil.isNotNull(superimposedStatisticalRecord)){
            JSONObject param = new JSONObject();
            Task task = taskService.getById(superimposedStatisticalRecord.getTaskId());
            // The engine is queried by the task's job id, so the task row must still exist and
            // carry that id.
            param.put("UniqueTaskID", task.getJobId());
            param.put("groupFields", superimposedStatisticalRecord.getGroupFields());
            param.put("statFields", superimposedStatisticalRecord.getStatFields());
            param.put("filter", MapUtil.of("whereclause", superimposedStatisticalRecord.getFilter()));
            // Blocks are stored as a JSON string and sent as a parsed list, or as null when
            // absent.
            param.put("Blocks", superimposedStatisticalRecord.getBlocks() != null ? JSONArray.parseObject(superimposedStatisticalRecord.getBlocks(), List.class) : null);
            param.put("SpatialRel", superimposedStatisticalRecord.getSpatialRel());
            // The MD5 of the serialised request is the cache key, so two requests share cached
            // results only when their serialised JSON is identical.
            String paramMd5 = Md5Utils.getMD5Str(param.toJSONString(),"UTF-8");
            if (redisUtil.hasKey(DjfxStatResultRedisKey + paramMd5)){
                return JSONArray.parseArray(redisUtil.get(DjfxStatResultRedisKey + paramMd5).toString());
            }else{
                jsonArray = iAnalysisEngineService.doCustomStat(param);
                // Only non-empty results are cached, so an empty reply sends the same request to
                // the engine again on the next call.
                if(jsonArray != null && jsonArray.size() > 0){
                    redisUtil.set(DjfxStatResultRedisKey + paramMd5,jsonArray.toJSONString());
                }
            }

        }
        return jsonArray;
    }

    /**
     * 删除在线统计数据
     * @param superimposedStatisticalRecord 叠加统计记录
     * @throws Exception 异常
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteSuperimposedStatisticalRecord(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {

        // A blank id is rejected, while an id with no stored row is ignored without error.
        if(StrUtil.isBlank(superimposedStatisticalRecord.getId())){
            throw new Exception("叠加统计任务不存在，请确认！");
        }
        SuperimposedStatisticalRecord originSuperimposedStatisticalRecord = getById(superimposedStatisticalRecord.getId());
        if(ObjectUtil.isNotNull(originSuperimposedStatisticalRecord)) {
            //删除数据库查询记录
            removeById(originSuperimposedStatisticalRecord.getId());
            //删除在线统计任务
            taskService.removeById(originSuperimposedStatisticalRecord.getTaskId());
        }
    }

    /**
     * 叠加统计记录分页查询
     * @param superimposedStatisticalRecord 查询条件及分页参数
     * @return 分页结果
     * @throws Exception 异常
     */
    @Override
    public IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {

        // Both page and rows must be present. Page is passed as the current page number and rows
        // as the page size; for example, page 2 with rows 10 asks for the second block of ten.
        if(!ObjectUtil.isEmpty(superimposedStatisticalRecord.getRows()) && !ObjectUtil.isEmpty(superimposedStatisticalRecord.getPage())){
            Page<SuperimposedStatisticalRecord> superimposedStatisticalRecordPage = new Page<>(superimposedStatisticalRecord.getPage().intValue(), superimposedStatisticalRecord.getRows().intValue());
            return baseMapper.getSuperimposedStatisticalRecordPage(superimposedStatisticalRecordPage, superimposedStatisticalRecord);
        }else{
            throw new Exception("分页参数为空，请联系管理员！");
        }
    }

    /**
     * 判断叠加记录是否存在
     * @param superimposedStatisticalRecord 叠加结果
     * @return 已存在的记录，不存在时为null
     * @throws Exception e
     */
    @Override
    public SuperimposedStatisticalRecord judgeIsRecExist(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception {

        // Checks the five required fields in this order and throws on the first blank one, so the
        // param is known to be non-blank once this returns.
        if (StrUtil.isBlank(superimposedStatisticalRecord.getFirstTableId())) {
            throw new Exception("选择的第一个图层id不存在，请确认！");
        }else if (StrUtil.isBlank(superimposedStatisticalRecord.getFirstTableName())) {
            throw new Exception("选择的第一个图层名称不存在，请确认！");
        }else if(StrUtil.isBlank(superimposedStatisticalRecord.getSecondTableId())){
            throw new Exception("选择的第二个图层id不存在，请确认！");
        }else if(StrUtil.isBlank(superimposedStatisticalRecord.getSecondTableName())){
            throw new Exception("选择的第二个图层名称不存在，请确认！");
        }else if(StrUtil.isBlank(superimposedStatisticalRecord.getParam())){
            throw new Exception("统计参数不存在，请确认！");
        }
        List<String> tableIdList = new ArrayList<>();
        tableIdList.add(superimposedStatisticalRecord.getFirstTableId());
        tableIdList.add(superimposedStatisticalRecord.getSecondTableId());
        QueryWrapper<SuperimposedStatisticalRecord> superimposedStatisticalRecordQueryWrapper = new QueryWrapper<>();
        // A pair A,B finds a stored A,B or B,A only. The stat param is not compared, so the table
        // pair alone decides whether a record exists. getOne throws if more than one row matches.
        superimposedStatisticalRecordQueryWrapper.lambda()
                .and(w -> w.eq(SuperimposedStatisticalRecord::getFirstTableId, tableIdList.get(0))
                        .eq(SuperimposedStatisticalRecord::getSecondTableId, tableIdList.get(1))
                        .or()
                        .eq(SuperimposedStatisticalRecord::getFirstTableId, tableIdList.get(1))
                        .eq(SuperimposedStatisticalRecord::getSecondTableId, tableIdList.get(0)));
        return getOne(superimposedStatisticalRecordQueryWrapper);
    }

    /**
     * 构建查询筛选条件
     * @param superimposedStatisticalRecord 查询筛选条件
     */
    @Override
    public Map<String, Object> buildQueryParam(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception{

        //查询表服务id，查询表服务地址接口，构建查询筛选条件
        Map<String,Object> param = new HashMap<>(8);
        List<Map<String,Object>> tables= new ArrayList<>();

        //调用接口查询表详情
        JSONObject jsonObject = iAnalysisEngineService.getTableDetail(superimposedStatisticalRecord.getFirstTableId());
        // The second table is looked up only after the first has a non-blank datasourceKey;
        // otherwise tables stays empty and an empty map is returned.
        if(!jsonObject.isEmpty() && StrUtil.isNotBlank(jsonObject.getString("datasourceKey"))){
            // Each table entry carries the engine's table name as layer, plus its datasource key.
            Map<String,Object> firstMap = MapUtil.of("layer",jsonObject.getString("name"));
            firstMap.put("datasourceKey", jsonObject.getString("datasourceKey"));
            tables.add(firstMap);

            //调用接口查询表详情
            jsonObject = iAnalysisEngineService.getTableDetail(superimposedStatisticalRecord.getSecondTableId());
            if(!jsonObject.isEmpty() && StrUtil.isNotBlank(jsonObject.getString("datasourceKey"))){
                Map<String,Object> secondMap = MapUtil.of("layer",jsonObject.getString("name"));
                secondMap.put("datasourceKey", jsonObject.getString("datasourceKey"));
                tables.add(secondMap);
            }
        }
        // tables and callBackUrl are added together, so the map is either empty or holds both
        // keys.
        if(!tables.isEmpty()){
            param.put("tables",tables);
            param.put("callBackUrl", callBackUrl);
        }
        return param;
    }
}
