/*
 * Manages data service tasks: it stores an application with its parameter rows and single setting
 * row, builds state counts for dashboard windows and for departments or users, and records
 * reviews. It also builds and submits extraction jobs to an analysis engine, polls the job
 * results, and gates and counts downloads. A task starts in state 0, moves to 1 or 2 after review,
 * and reaches 4 when its download completes. Its extraction status sjtqzt becomes 2 once a job id
 * is obtained and 1 or -1 when polling reports the result. Params, setting, check and push rows
 * are linked by taskId, so the task must be saved first to get its id. When rocketmq.enabled is
 * true, each new application is also sent as a message, and the send result is stored as a
 * SystemMessage that updateReadById can later mark read.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.onemap.dto.distribute.DataExtractionResultDTO;
import com.garralin.ns.onemap.entity.DataServiceCheck;
import com.garralin.ns.onemap.entity.DataServiceParams;
import com.garralin.ns.onemap.entity.DataServicePush;
import com.garralin.ns.onemap.entity.DataServiceSetting;
import com.garralin.ns.onemap.entity.DataServiceTask;
import com.garralin.ns.onemap.mapper.DataServiceParamsMapper;
import com.garralin.ns.onemap.mapper.DataServiceTaskMapper;
import com.garralin.ns.onemap.service.DataServiceCheckService;
import com.garralin.ns.onemap.service.DataServiceParamsService;
import com.garralin.ns.onemap.service.DataServicePushService;
import com.garralin.ns.onemap.service.DataServiceSettingService;
import com.garralin.ns.onemap.service.DataServiceTaskService;
import com.garralin.ns.onemap.service.sharedservice.ProxyService;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.config.RocketMQ.RocketMqConfig;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.service.impl.AnalysisEngineServiceImpl;
import com.garralin.ns.sys.service.impl.RegionAnalysisEngineServiceImpl;
import com.garralin.ns.sys.service.impl.system.SystemMessageServiceImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * A Spring service on MyBatis-Plus ServiceImpl, so save, getById, list, count and saveOrUpdate act
 * on the task table through DataServiceTaskMapper, which is also injected directly for its custom
 * queries.
 */
@Service
public class DataServiceTaskServiceImpl extends ServiceImpl<DataServiceTaskMapper, DataServiceTask> implements DataServiceTaskService {

    private final Logger logger= LoggerFactory.getLogger(DataServiceTaskServiceImpl.class);


    @Autowired
    private DataServiceParamsService dataServiceParamsService;

    @Autowired
    private DataServiceParamsMapper  dataServiceParamsMapper;

    @Autowired
    private DataServiceSettingService dataServiceSettingService;

    /**
     * Used only by addDataServiceTask to send application messages; the producer group written to
     * the SystemMessage comes from rocketMqConfig, not from this object.
     */
    @Autowired
    private DefaultMQProducer defaultMQProducer;

    @Autowired
    private RocketMqConfig rocketMqConfig;

    @Autowired
    private SystemMessageServiceImpl systemMessageService;

    @Autowired
    private AppSettingConfig appSettingConfig;

    @Autowired
    private DataServiceTaskMapper dataServiceTaskMapper;

    @Autowired
    private DataServiceCheckService dataServiceCheckService;

    @Autowired
    private AnalysisEngineServiceImpl analysisEngineService;

    @Autowired
    private RegionAnalysisEngineServiceImpl regionAnalysisEngineService;

    @Autowired
    private DataServicePushService dataServicePushService;

    @Autowired
    private ConstantConfig constantConfig;

    /**
     * Read from the rocketmq.enabled property; when false, addDataServiceTask returns "success"
     * right after saving and sends nothing.
     */
    @Value("${rocketmq.enabled}")
    private boolean enabled;

    @Autowired
    private ProxyService proxyService;

    //数据申请入库
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String addDataServiceTask(BizRequestParamDTO bizRequestParamDTO,SysUser user) throws Exception {
        // All three JSON parts are required; if any is blank the method throws before anything is
        // parsed or saved.
        if(!StrUtil.isBlank(bizRequestParamDTO.getTaskJson())&&!StrUtil.isBlank(bizRequestParamDTO.getParamsJson())
        &&!StrUtil.isBlank(bizRequestParamDTO.getSettingJson())){
            DataServiceTask dataServiceTask= JSON.parseObject(bizRequestParamDTO.getTaskJson(), DataServiceTask.class);
            QueryWrapper<DataServiceTask> dataServiceTaskQueryWrapper=new QueryWrapper<>();
            //判断名称是否存在
            dataServiceTaskQueryWrapper.lambda().eq(DataServiceTask::getName,dataServiceTask.getName())
                                                 .eq(DataServiceTask::getTaskType,1);
            // Duplicate names are checked only against tasks of type 1, whatever type the incoming
            // task carries; a match throws and nothing is stored.
            Integer count=(int)super.count(dataServiceTaskQueryWrapper);
            if(count>0){
                throw new Exception("任务编号已存在,请更换其他名称");
            }else {
                // The task is inserted first so that it gets an id for the child rows; the fields
                // set after this call reach the database only through the later saveOrUpdate.
                super.save(dataServiceTask);
                //拼接参数实体
                dataServiceTask.setCreateTime(new Date());
                dataServiceTask.setSjtqzt(0);
                dataServiceTask.setState(0);
                dataServiceTask.setUserId(user.getId());
                dataServiceTask.setUserName(user.getAlisname());
                String taskId=dataServiceTask.getId();

                List<DataServiceParams> dataServiceParams= JSONArray.parseArray(bizRequestParamDTO.getParamsJson(), DataServiceParams.class);
                if(CollectionUtil.isNotEmpty(dataServiceParams)){
                    for(int i=0;i<dataServiceParams.size();i++){
                        dataServiceParams.get(i).setTaskId(taskId);
                    }
                }else {
                    // An empty params list, or JSON that parses to null, marks the transaction
                    // rollback-only, which also undoes the task insert above, and reports "false"
                    // instead of throwing.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return "false";
                }

                dataServiceParamsService.saveBatch(dataServiceParams);

                // Starts as online and flips to offline at the first parameter row that does not
                // qualify. Type 1 needs a tableId; type 4 needs both tableId and dataServiceId.
                // Any other task type fails on the first row, so it is always offline. Example:
                // type 4 with rows {tableId t1, dataServiceId s1} and {tableId t2} is offline
                // because the second row lacks dataServiceId.
                Integer isOnline=1;
                dataServiceTask.setSjlx("线上申请");
                for(DataServiceParams dataServiceParam:dataServiceParams){
                    if((dataServiceTask.getTaskType()==1&& StrUtil.isNotBlank(dataServiceParam.getTableId()))||
                            (dataServiceTask.getTaskType()==4&&StrUtil.isNotBlank(dataServiceParam.getTableId())&&StrUtil.isNotBlank(dataServiceParam.getDataServiceId()))) {
                        continue;
                    }else {
                        dataServiceTask.setSjlx("线下拷贝");
                        isOnline=0;
                        break;
                    }
                }
                dataServiceTask.setIsOnline(isOnline);

                //处理设置数据
                DataServiceSetting dataServiceSetting= JSON.parseObject(bizRequestParamDTO.getSettingJson(), DataServiceSetting.class);
                // The setting row is tied to the new task id and saved as the task's only setting,
                // which later lookups read with getOne.
                dataServiceSetting.setTaskId(taskId);
                dataServiceSettingService.save(dataServiceSetting);

                //修改dataServiceTask数据
                super.saveOrUpdate(dataServiceTask);

                //判断是否开启调用MQ
                if(!enabled) return "success";
                Map<String,Object> settingMap = new HashMap<>();

                //发送mq消息
                Message message= new Message();
                // The topic is the fixed prefix plus the task type, e.g. task type 4 is sent to
                // dataServiceApply4, so each task type has its own topic.
                message.setTopic("dataServiceApply"+dataServiceTask.getTaskType());
                // The user properties carry the creation time, user and task id. The task id is
                // also stored as the SystemMessage relationId, which updateReadById matches on.
                message.putUserProperty("date", DateUtil.format(dataServiceTask.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
                message.putUserProperty("userId",dataServiceTask.getUserId());
                message.putUserProperty("relationId", dataServiceTask.getId());
                // The body is the whole task as UTF-8 JSON written with WriteMapNullValue, so
                // fields that are still null appear as explicit nulls instead of being dropped.
                byte[] messageBytes = JSON.toJSONString(dataServiceTask, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
                message.setBody(messageBytes);

                // If send throws, the exception propagates, and rollbackFor = Exception undoes the
                // task, params and setting saved above.
                SendResult sendResult = defaultMQProducer.send(message);

                SystemMessage systemMessage=new SystemMessage();
                systemMessage.setMessageId(sendResult.getMsgId());//消息id
                systemMessage.setCreateTime(new Date());//创建时间
                systemMessage.setProducerGroup(rocketMqConfig.getProducerGroup());//发送者
                systemMessage.setTopic(message.getTopic());//topic
                systemMessage.setRelationId(dataServiceTask.getId());//关联id
                systemMessage.setUserId(dataServiceTask.getUserId());//用户id
                systemMessage.setMessageContext(JSON.toJSONString(sendResult));//信息主体

                // Both outcomes store the SystemMessage, with state 0 for SEND_OK and -1
                // otherwise. The non-OK path returns "false" without throwing, so the task rows
                // stay committed.
                if(sendResult.getSendStatus() == SendStatus.SEND_OK){
                    systemMessage.setState(0);//保存systemmessage
                    systemMessageService.save(systemMessage);
                    return "success";
                }else{
                    systemMessage.setState(-1);//保存SystemMessage
                    systemMessageService.save(systemMessage);
                    return "false";
                }
            }

        }else{
            throw new Exception("申请数据不存在，请联系管理员！");
        }
    }

    //首页展示——数据服务申请概要
    @Override
    public List<Map<String,Object>> dataServiceTaskOverview(BizRequestParamDTO bizRequestParamDTO) {
        //查询时间范围
        List<Map<String, Object>> dateMap = systemMessageService.getWeekDate();
        // getWeekDate supplies the time windows as maps with begin and end entries; with no
        // windows or no task type, the result is an empty list.
        if (dateMap != null && dateMap.size() >0 && !ObjectUtil.isEmpty(bizRequestParamDTO.getType())) {
            for (int i = 0; i < dateMap.size(); i++) {
                Date begin = Convert.toDate(dateMap.get(i).get("begin"));
                Date end = Convert.toDate(dateMap.get(i).get("end"));
                //查询某时间下数据服务任务申请量
                QueryWrapper<DataServiceTask> dataServiceTaskQueryWrapper =new QueryWrapper<>();
                // Counts tasks of the requested type created strictly after begin and strictly
                // before the day after end, so the whole end day is included; e.g. an end at 00:00
                // on a day gives an upper bound of 00:00 on the next day.
                dataServiceTaskQueryWrapper.lambda().eq(DataServiceTask::getTaskType,bizRequestParamDTO.getType())
                        .gt(DataServiceTask::getCreateTime, begin)
                        .lt(DataServiceTask::getCreateTime, DateUtil.offsetDay(end,1));
                List<DataServiceTask> dataServiceTasks=list(dataServiceTaskQueryWrapper);

                Map<String,Object> map=getStateMapByList(dataServiceTasks);
                // The counts are merged into each window map, so the returned list is the one from
                // getWeekDate with count keys added to every entry.
                dateMap.get(i).putAll(map);
            }
            return dateMap;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 数据服务任务列表树、分页查询
     * @param bizRequestParamDTO
     * @return
     */
    @Override
    public IPage<DataServiceTask> searchDataServiceTaskPage(BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // Page number and page size are both required; without them an empty Page is returned and
        // no query runs.
        if(!ObjectUtil.isEmpty(bizRequestParamDTO.getPage())&&!ObjectUtil.isEmpty(bizRequestParamDTO.getRows())) {
            if (ObjectUtil.isNotEmpty(bizRequestParamDTO.getCreateTime())) {
                // createTime and endTime are turned into Date fields on the same DTO, which the
                // mapper query reads as filters.
                bizRequestParamDTO.setCreateDate(new Date(bizRequestParamDTO.getCreateTime()));
            }
            if (ObjectUtil.isNotEmpty(bizRequestParamDTO.getEndTime())) {
                bizRequestParamDTO.setEndDate(new Date(bizRequestParamDTO.getEndTime()));
            }
            //设置查询页码参数
            Page<DataServiceTask> dataServiceTaskPage=new Page(bizRequestParamDTO.getPage(),bizRequestParamDTO.getRows());

            // The mapper's custom query applies the DTO filters, and MyBatis-Plus fills the
            // supplied Page with records and totals.
            IPage<DataServiceTask> dataServiceTaskIPage=dataServiceTaskMapper.searchDataServiceTaskPage(dataServiceTaskPage,bizRequestParamDTO);

            //如果需要进行刷新
            if(CollectionUtil.isNotEmpty(dataServiceTaskIPage.getRecords())&&bizRequestParamDTO.getRefresh()
                    &&(bizRequestParamDTO.getType()==1||bizRequestParamDTO.getType()==4)){
                List<DataServiceTask> dataServiceTasks=refreshDataServiceTaskState(dataServiceTaskIPage.getRecords());
                dataServiceTaskIPage.setRecords(dataServiceTasks);
            }
            return dataServiceTaskIPage;
        }else {
            return new Page<>();
        }
    }

    /**
     * 查询单个数据申请
     * @param bizRequestParamDTO
     * @return
     */
    @Override
    public Map<String,Object> searchOneDataServiceTask(BizRequestParamDTO bizRequestParamDTO) {
        // Returns an empty map when the id is blank or no task has that id; otherwise the map
        // holds the keys task, params, setting and check.
        if(StrUtil.isBlank(bizRequestParamDTO.getId())){return new HashMap<>();}else{
            Map<String,Object> map=new HashMap<>();
            String id=bizRequestParamDTO.getId();
            //基本数据
            DataServiceTask dataServiceTask=dataServiceTaskMapper.selectById(id);
            if(ObjectUtil.isEmpty(dataServiceTask)|| StrUtil.isBlank(dataServiceTask.getId())){return new HashMap<>();}else {
               //params参数
               QueryWrapper<DataServiceParams> dataServiceParamsQueryWrapper=new QueryWrapper<>();
               dataServiceParamsQueryWrapper.lambda().eq(DataServiceParams::getTaskId,id);
               List<DataServiceParams> dataServiceParams=dataServiceParamsService.list(dataServiceParamsQueryWrapper);
               //setting参数
               QueryWrapper<DataServiceSetting> dataServiceSettingQueryWrapper=new QueryWrapper<>();
               dataServiceSettingQueryWrapper.lambda().eq(DataServiceSetting::getTaskId,id);
               DataServiceSetting dataServiceSetting=dataServiceSettingService.getOne(dataServiceSettingQueryWrapper);
               // When the range equals the configured region constant, the extent is a
               // comma-separated list of region codes resolved to names; e.g. extent "A,B" is
               // passed to getRegionNamesByCodes as [A, B].
               if(StrUtil.isNotBlank(dataServiceSetting.getRange())&&constantConfig.getREGION().equals(dataServiceSetting.getRange())){
                   List<String> strings= Arrays.asList(dataServiceSetting.getExtent().split(","));
                   dataServiceSetting.setRegionNames(dataServiceParamsMapper.getRegionNamesByCodes(strings));
               }
               //审查参数
               QueryWrapper<DataServiceCheck> dataServiceCheckQueryWrapper=new QueryWrapper<>();
               dataServiceCheckQueryWrapper.lambda().eq(DataServiceCheck::getTaskId,id);
               // getOne yields null when the task has no review row yet, and that null is put into
               // the map as is.
               DataServiceCheck dataServiceCheck=dataServiceCheckService.getOne(dataServiceCheckQueryWrapper);

               map.put("task",dataServiceTask);
               map.put("params",dataServiceParams);
               map.put("setting",dataServiceSetting);
               map.put("check",dataServiceCheck);
                return  map;
            }
        }
    }



    /**
     * 按照部门或用户名统计任务状态
     * @param bizRequestParamDTO
     * @return
     */
    @Override
    public List<Map<String, Object>> listDataServiceTaskByProperty(BizRequestParamDTO bizRequestParamDTO) {
        // Needs a task type and a grouping name; the name must equal the configured department
        // constant or the configured user-name constant, or the result is empty.
        if(!ObjectUtil.isEmpty(bizRequestParamDTO.getType())&&!StrUtil.isBlank(bizRequestParamDTO.getName())){
            //查询排序
            List<String> stringList=new ArrayList<>();
            QueryWrapper<DataServiceTask> dataServiceTaskQueryWrapper=new QueryWrapper<>();

            if(constantConfig.getDEPARTMENT().equals(bizRequestParamDTO.getName())){
                //部门排序
                stringList=dataServiceTaskMapper.listDataServiceTaskByDepartment(bizRequestParamDTO.getType());
                // The mapper returns the ranked names for this type. One query then loads every
                // task of the type whose department or user name is in that list, instead of one
                // query per name.
                dataServiceTaskQueryWrapper.lambda().eq(DataServiceTask::getTaskType,bizRequestParamDTO.getType())
                        .in(DataServiceTask::getDepartment,stringList);
            }else if(constantConfig.getUSERNAME().equals(bizRequestParamDTO.getName())){
                //用户名排序
                stringList=dataServiceTaskMapper.listDataServiceTaskByUserName(bizRequestParamDTO.getType());
                dataServiceTaskQueryWrapper.lambda().eq(DataServiceTask::getTaskType,bizRequestParamDTO.getType())
                        .in(DataServiceTask::getUserName,stringList);
            }else {
                return new ArrayList<>();
            }

            //查询任务列表
            List<DataServiceTask> dataServiceTasks=list(dataServiceTaskQueryWrapper);

            List<Map<String,Object>> mapList=new ArrayList<>();

            // The output order follows stringList. Each entry holds one name's state counts, plus
            // that name under the key given in the request; e.g. the list [X, Y] gives two maps
            // whose grouping key holds X and Y.
            for(String string:stringList){
                //taskList任务列表

                List<DataServiceTask> dataServiceTaskList=new ArrayList<>();
                if(constantConfig.getDEPARTMENT().equals(bizRequestParamDTO.getName())){
                    //查询部门
                     dataServiceTaskList=dataServiceTasks.stream().filter(dataServiceTask -> string.equals(dataServiceTask.getDepartment())).collect(Collectors.toList());
                }else if(constantConfig.getUSERNAME().equals(bizRequestParamDTO.getName())){
                    //查询用户名
                    dataServiceTaskList=dataServiceTasks.stream().filter(dataServiceTask -> string.equals(dataServiceTask.getUserName())).collect(Collectors.toList());
                }

                Map<String,Object> map=getStateMapByList(dataServiceTaskList);

                map.put(bizRequestParamDTO.getName(),string);
                mapList.add(map);
            }
            return mapList;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * 通过dataserviceTasklist获取任务的状态
     * @param dataServiceTasks
     * @return
     */
    private Map<String,Object> getStateMapByList(List<DataServiceTask> dataServiceTasks) {
        // Builds the count summary shared by the overview and the grouping query.
        Map<String,Object> map=new HashMap<>();
        if(CollectionUtil.isEmpty(dataServiceTasks)){
            // For an empty or null list every count is the string "0", while the non-empty branch
            // stores Integer sizes.
            map.put("count","0");
            map.put("processCount","0");
            map.put("successCount","0");
            map.put("failCount","0");
            map.put("finishCount", "0");

            return map;
        }else {
            // Only states 1, 2 and 4 are counted by name; every other state, including 0, falls
            // into processCount. Example: ten tasks with three in state 1, one in state 2 and two
            // in state 4 give processCount 10-3-1-2 = 4.
            List<DataServiceTask> successList=dataServiceTasks.stream().filter(dataServiceTask -> dataServiceTask.getState()==1).collect(Collectors.toList());
            List<DataServiceTask> failList=dataServiceTasks.stream().filter(dataServiceTask -> dataServiceTask.getState()==2).collect(Collectors.toList());
            List<DataServiceTask> finishList=dataServiceTasks.stream().filter(dataServiceTask -> dataServiceTask.getState()==4).collect(Collectors.toList());
            map.put("count",dataServiceTasks.size());
            map.put("processCount",dataServiceTasks.size()-successList.size()-failList.size()-finishList.size());
            map.put("successCount",successList.size());
            map.put("failCount",failList.size());
            map.put("finishCount", finishList.size());

            return map;
        }
    }

    /**
     * 审批提交申请数据
     *
     * @param bizRequestParamDTO
     * @param sysUser
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void checkDataServiceTask(BizRequestParamDTO bizRequestParamDTO,SysUser sysUser) throws Exception {
        // The check JSON and the task id are both required. The task must exist and the check must
        // parse to a non-empty object, or an exception rolls back the transaction.
        if (StrUtil.isBlank(bizRequestParamDTO.getCheckData()) || StrUtil.isBlank(bizRequestParamDTO.getId())) {
            throw new Exception("审批的数据不存在，请确认！");
        }
        DataServiceCheck dataServiceCheck = JSON.parseObject(bizRequestParamDTO.getCheckData(), DataServiceCheck.class);
        DataServiceTask dataServiceTask = getById(bizRequestParamDTO.getId());
        if (ObjectUtil.isEmpty(dataServiceTask) || ObjectUtil.isEmpty(dataServiceCheck)) {
            throw new Exception("审批的案件不存在，请确认！");
        }
        // isPass 1 approves: state 1, with extraction status reset to 0. Any other value rejects:
        // state 2, extraction status 3 and the end time set to now.
        if (dataServiceCheck.getIsPass() == 1) {
            //同意设置状态为已同意
            dataServiceTask.setState(1);
            dataServiceTask.setSjtqzt(0);
        } else {
            dataServiceTask.setState(2);//设置为驳回状态
            dataServiceTask.setSjtqzt(3);
            dataServiceTask.setEndTime(new Date());
        }
        // The check row is bound to the task and stamped with the reviewer and the time;
        // saveOrUpdate inserts it when it has no id and otherwise updates or inserts by that id.
        dataServiceCheck.setTaskId(dataServiceTask.getId());
        dataServiceCheck.setCheckPerson(sysUser.getUsername());
        dataServiceCheck.setCheckPersonId(sysUser.getId());
        dataServiceCheck.setCheckData(new Date());
        dataServiceCheckService.saveOrUpdate(dataServiceCheck);

        // 如果当前为线上申请 且审批通过创建导数任务
        QueryWrapper<DataServiceParams> dataServiceParamsQueryWrapper = new QueryWrapper<>();
        dataServiceParamsQueryWrapper.lambda().eq(DataServiceParams::getTaskId, dataServiceTask.getId());
        List<DataServiceParams> dataServiceParams = dataServiceParamsService.list(dataServiceParamsQueryWrapper);

        // A job is submitted only for an approved online task. createDataExtractionTask sets the
        // job id and status 2 on the task object, so it must run before the saveOrUpdate below for
        // those values to be written with the review state. If no job id comes back it throws,
        // which also rolls back the check row saved above.
        if (dataServiceCheck.getIsPass() == 1 && dataServiceTask.getIsOnline() == 1) {
            //获取申请设置
            QueryWrapper<DataServiceSetting> dataServiceSettingQueryWrapper = new QueryWrapper<>();
            dataServiceSettingQueryWrapper.lambda().eq(DataServiceSetting::getTaskId, dataServiceTask.getId());
            DataServiceSetting dataServiceSetting = dataServiceSettingService.getOne(dataServiceSettingQueryWrapper);
            createDataExtractionTask(dataServiceTask, dataServiceParams, dataServiceSetting);
        }
        saveOrUpdate(dataServiceTask);
    }

    /*
     * @description: 创建导数任务
     */
    private void createDataExtractionTask(DataServiceTask dataServiceTask, List<DataServiceParams> dataServiceParams, DataServiceSetting dataServiceSetting) throws Exception {
        JSONObject jsonObject = new JSONObject();
        //行政区数据 ：1  自定义范围数据：2
        int type = "region".equalsIgnoreCase(dataServiceSetting.getRange()) == true ? 1 : 2;
        String urlType = "";
        if (type == 1) {
            //申请数据为行政区
            jsonObject = createAnalysisEngineXzqTaskParam(dataServiceTask, dataServiceParams, dataServiceSetting);
            // The region path uses the by-region extraction URL and the custom path uses the plain
            // extraction URL, both taken from ConstantConfig.
            urlType = constantConfig.getGET_DATA_EXTRACTION_BY_XZQ_URL();
        } else {
            jsonObject = createAnalysisEngineCustomExtentTaskParam(dataServiceTask, dataServiceParams, dataServiceSetting);
            urlType = constantConfig.getGET_DATA_EXTRACTION_URL();
        }
        dataServiceTask.setSjtqzt(0);
        // The built JSON is sent as the request body with no query parameters.
        JSONObject object = analysisEngineService.getAnalysisEngineResultByType(null, jsonObject, urlType);
        String JobId = object.getString("JobId");
        // Success is judged only by a non-blank JobId in the response. A job id with status 2 is
        // exactly what refreshDataServiceTaskState selects for polling.
        if (StrUtil.isNotBlank(JobId)) {
            dataServiceTask.setJobId(JobId);//设置任务jobid
            dataServiceTask.setSjtqzt(2);
        } else {
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "获取任务id失败，请联系管理员!");
            throw new IllegalAccessException("获取任务id失败，请联系管理员!");
        }
    }

    /*
     * @description: createAnalysisEngineXzqTaskParam 按行政区范围生成参数
     */
    private JSONObject createAnalysisEngineXzqTaskParam(DataServiceTask dataServiceTask, List<DataServiceParams> dataServiceParams, DataServiceSetting dataServiceSetting) throws Exception {
        // The extent holds comma-separated region codes. Each code is resolved in the setting's
        // region group and expanded by getOutputLayers into one shared layers list, giving one
        // layer per parameter row per matching region.
        JSONObject jsonObject = new JSONObject();//用来发送请求的jsonObject
        String xzqStr = dataServiceSetting.getExtent();
        String[] xzqArr = xzqStr.split(",");
        List<Map<String, Object>> layers = new ArrayList<>();
        // Every output path is rooted at a folder named after the task; e.g. with a / separator
        // and task name TaskA, this is /TaskA.
        String parentPath = File.separator + dataServiceTask.getName(); //压缩包根目录路径
        for (String xzqCode : xzqArr) {
            Region region = regionAnalysisEngineService.getRegion(dataServiceSetting.getXzqGroup(), xzqCode);
            getOutputLayers(region, parentPath, dataServiceParams, dataServiceSetting, layers);
        }
        jsonObject.put("layers", layers);
        // clip is true only when the setting's clip value is exactly 1.
        jsonObject.put("clip", dataServiceSetting.getClip() == 1);
        return jsonObject;
    }

    /*
     * @description: 自定义范围
     */
    private JSONObject createAnalysisEngineCustomExtentTaskParam(DataServiceTask dataServiceTask, List<DataServiceParams> dataServiceParams, DataServiceSetting dataServiceSetting) {
        JSONObject jsonObject = new JSONObject();//用来发送请求的jsonObject
        List<Map<String, Object>> layers = new ArrayList<>();
        // One layer per parameter row, all with the setting's format and all clipped by the single
        // custom extent.
        for (DataServiceParams dataServiceParam : dataServiceParams) {
            Map<String, Object> layer = new HashMap<>();
            layer.put("sourceDatasetId", dataServiceParam.getTableId());//数据图层id
            layer.put("filter", dataServiceParam.getFilters());//过滤条件（可null）
            layer.put("format", dataServiceSetting.getFormat());
            //输出字段，可为null
            if (StrUtil.isNotBlank(dataServiceParam.getFlds()) && !"*".equals(dataServiceParam.getFlds())) {
                layer.put("fields",ObjectUtil.isNotNull(dataServiceParam.getFlds())&&dataServiceParam.getFlds().indexOf(",")!=-1?dataServiceParam.getFlds().split(","):dataServiceParam.getFlds());
            }
            // This path is built with literal backslashes rather than File.separator; e.g. task
            // TaskA, table roads and format shp give \TaskA\TaskA_roads.shp.
            layer.put("outPath", "\\" + dataServiceTask.getName() + "\\" + dataServiceTask.getName() + "_" + dataServiceParam.getTableName() + "." + dataServiceSetting.getFormat());
            layer.put("outName", dataServiceTask.getName() + "_" + dataServiceParam.getTableName());//导出后的图层名称
            layers.add(layer);
        }
        jsonObject.put("layers", layers);
        //裁剪范围
        List<Map<String, Object>> Blocks = new ArrayList<>();
        Map<String, Object> Block = new HashMap<>();
        // The clip block sends the setting's extent as WKT, with the fixed WKID 4490 sent as a
        // string.
        Block.put("WKT", dataServiceSetting.getExtent());//裁剪范围
        Block.put("WKID", "4490");
        Blocks.add(Block);
        jsonObject.put("Blocks", Blocks);
        jsonObject.put("clip", dataServiceSetting.getClip() == 1);
        return jsonObject;
    }

    /*
     * @description: 获取当前的 行政区 参数
     */
    private void getOutputLayers(Region region, String parentPath, List<DataServiceParams> dataServiceParams, DataServiceSetting dataServiceSetting, List<Map<String, Object>> layers) throws Exception {
        // Recursion stops at regions whose level equals the requested ogType, and a region at any
        // other level is replaced by its children. A branch that never reaches that level and runs
        // out of children adds no layers.
        if (region.getLevel() == dataServiceSetting.getOgType()) { //行政区的等级和申请的等级相等则获取json参数
            for (DataServiceParams dataServiceParam : dataServiceParams) {
                Map<String, Object> layer = new HashMap<>();
                layer.put("sourceDatasetId", dataServiceParam.getTableId());//数据图层id
                layer.put("filter", dataServiceParam.getFilters());//过滤条件（可null）
                layer.put("format", dataServiceSetting.getFormat());
                //输出字段，可为null
                if (StrUtil.isNotBlank(dataServiceParam.getFlds()) && !"*".equals(dataServiceParam.getFlds())) {
                    // Same fields rule as the custom path: blank or "*" leaves fields out, and
                    // commas split the value into an array.
                    layer.put("fields", StrUtil.isNotBlank(dataServiceParam.getFlds()) && dataServiceParam.getFlds().contains(",") ? dataServiceParam.getFlds().split(",") : dataServiceParam.getFlds());
                }
                // For gdb and mdb, every parameter row of a region shares one file path; for shp,
                // each table gets its own file inside a region folder. E.g. parent /TaskA, region
                // Town with code 123 and table roads give /TaskA/Town_123.gdb or
                // /TaskA/Town_123/roads.shp. Any other format leaves outPath unset.
                switch (dataServiceSetting.getFormat().toLowerCase(Locale.ROOT)) {
                    case "gdb":
                    case "mdb":
                        layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + "." + dataServiceSetting.getFormat());
                        break;
                    case "shp"://在行政区文件夹下创建图层的文件夹
                        layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + File.separator + dataServiceParam.getTableName() + "." + dataServiceSetting.getFormat());
                }
                layer.put("outName", dataServiceParam.getTableName());//导出后的图层名称
                //设置行政区编码
                if (region.getCode().length() == 6) {
                    layer.put("xzqCode", region.getCode() + "000000");  //6位编码补足为12位
                } else {
                    layer.put("xzqCode", region.getCode());
                }

                layer.put("xzqSchema", dataServiceSetting.getXzqGroup());//行政区分组名称
                layers.add(layer);
            }
            return;
        } else {
            // 下级行政区 当前的行政区等级低于导出范围 ，需要获取下一级的行政区
            List<Region> regions = regionAnalysisEngineService.getChildren(dataServiceSetting.getXzqGroup(), region.getCode());
            //子行政区为空则返回
            if (CollectionUtil.isEmpty(regions)) return;
            //递归获取所有下级行政区，路径中逐级加入当前行政区目录
            parentPath = parentPath + File.separator + region.getName() + "_" + region.getCode();
            // Each child gets the path extended by this region's name_code folder, so the folder
            // nesting follows the region tree; e.g. /TaskA becomes /TaskA/City_12 before the
            // children are visited.
            for (Region childRegion : regions) {
                getOutputLayers(childRegion, parentPath, dataServiceParams, dataServiceSetting, layers);
            }
        }
    }


    /**
     * 刷新导数任务的最新状态
     *
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public List<DataServiceTask> refreshDataServiceTaskState(List<DataServiceTask> dataServiceTasks) throws Exception {
        // Polls the engine only for tasks in state 1 with extraction status 2 and a job id,
        // updates the matching tasks in place and returns the same list.
        if(CollectionUtil.isNotEmpty(dataServiceTasks)) {
            /** 判断当前是否在提取中 */
            List<String> idList = dataServiceTasks.stream().filter(dataServiceTask -> ObjectUtil.isNotEmpty(dataServiceTask.getJobId()) && dataServiceTask.getState() == 1 && dataServiceTask.getSjtqzt() == 2)
                    .map(DataServiceTask::getJobId).collect(Collectors.toList());
            //查询任务状态是否到达完成
            List<DataExtractionResultDTO> dataExtractionResultDTOS = queryDataExtractionTaskByIds(idList);
            // Collects the ids of type 2 tasks whose extraction succeeded; their push rows are
            // marked received further down.
            List<String> taskIds = new ArrayList<>();
            //若为完成状态则修改状态
            dataExtractionResultDTOS.stream().forEach(dataExtractionResultDTO -> {
                //如果是完成，则根据jobId修改状态
                dataServiceTasks.stream().forEach(dataServiceTask -> {
                    // Results are matched to tasks by job id. A successful result sets status 1
                    // and download state 0, and a failed one sets -1. A running result then
                    // overrides either with 2, so the task is polled again on the next refresh.
                    if (dataExtractionResultDTO.getJobId().equals(dataServiceTask.getJobId())) {
                        if (dataExtractionResultDTO.getFlag()) {
                            dataServiceTask.setSjtqzt(1); //设置状态为提取正确
                            dataServiceTask.setSjxzzt(0); //数据下载状态未下载
                            if (dataServiceTask.getTaskType() == 2) {
                                taskIds.add(dataServiceTask.getId());
                            }
                        } else {
                            dataServiceTask.setSjtqzt(-1);  //设置状态为提取错误
                        }
                        //状态为运行中
                        if (constantConfig.getRUNNING().equals(dataExtractionResultDTO.getState())) {
                            dataServiceTask.setSjtqzt(2);
                        }
                        // The end time is copied only when the engine reports a handle time.
                        if (ObjectUtil.isNotEmpty(dataExtractionResultDTO.getHandleTime())) {
                            dataServiceTask.setEndTime(dataExtractionResultDTO.getHandleTime());//设置任务结束时间
                        }
                    }
                });
            });
            // The whole list is written back, including tasks that were not polled.
            saveOrUpdateBatch(dataServiceTasks);
            // 数据提取成功，且为线上推送的任务时：下级获取该任务的状态是：已接收
            if (CollectionUtil.isNotEmpty(taskIds)) {
                UpdateWrapper<DataServicePush> dataServicePushUpdateWrapper = new UpdateWrapper<>();
                // Every push row of those tasks is marked received with the current date, for all
                // recipients at once.
                dataServicePushUpdateWrapper.lambda().in(DataServicePush::getTaskId, taskIds)
                        .set(DataServicePush::getIsReceive, "1")
                        .set(DataServicePush::getReceiveDate, new Date());
                dataServicePushService.update(dataServicePushUpdateWrapper);
            }
        }
        return dataServiceTasks;
    }

    //根据ids查询导数任务的状态
    private List<DataExtractionResultDTO> queryDataExtractionTaskByIds(List<String> Ids) throws Exception {
        // No job ids means no engine call and an empty result.
        if (CollectionUtil.isEmpty(Ids)) return new ArrayList<>();
        List<DataExtractionResultDTO> dataExtractionResultDTOS =new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        // The job ids go as a String array under jobIds in the parameter map, with no body.
        paramMap.put("jobIds", Ids.toArray(new String[Ids.size()]));
        //调用接口返回数据
        JSONObject result = analysisEngineService.getAnalysisEngineResultByType(paramMap, null, constantConfig.getQUERY_JOB_LOGS_BY_IDS());

        // A blank Results string keeps the empty list, so the caller updates nothing.
        String resultString = result.getString("Results");
        if(StrUtil.isNotBlank(resultString)) {
             dataExtractionResultDTOS = JSONArray.parseArray(resultString, DataExtractionResultDTO.class);
        }
        if (CollectionUtil.isEmpty(dataExtractionResultDTOS)) return dataExtractionResultDTOS;
        //根据返回码设置状态
        dataExtractionResultDTOS.stream().forEach(dataExtractionResultDTO -> {
            // Maps the engine's handle code: a missing code or 500 counts as finished with
            // failure, 200 as finished with success, and any other code as running with the flag
            // left as parsed.
            if (ObjectUtil.isEmpty(dataExtractionResultDTO.getHandleCode()) || dataExtractionResultDTO.getHandleCode().equals(500)) {
                dataExtractionResultDTO.setState(constantConfig.getSUCCESS());
                dataExtractionResultDTO.setFlag(false);
            } else if (dataExtractionResultDTO.getHandleCode().equals(200)) {
                dataExtractionResultDTO.setState(constantConfig.getSUCCESS());
                dataExtractionResultDTO.setFlag(true);
            } else {
                dataExtractionResultDTO.setState(constantConfig.getRUNNING());
            }
        });
        return dataExtractionResultDTOS;
    }

    /*
     * @description: getDataExactionDownLoadUrl 根据当前案件获取下载地址
     */
    @Override
    public JSONObject getDataExactionDownLoadUrl(BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // Requires an existing task that already has a job id, that is, one whose extraction was
        // submitted.
        if (StrUtil.isBlank(bizRequestParamDTO.getId())) {
            throw new IllegalAccessException("案件不存在，请联系管理员！");
        }
        DataServiceTask dataServiceTask = getById(bizRequestParamDTO.getId());
        if (ObjectUtil.isEmpty(dataServiceTask) || StrUtil.isBlank(dataServiceTask.getJobId())) {
            throw new IllegalAccessException("案件不存在，请联系管理员！");
        }
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("jobId",dataServiceTask.getJobId());
        JSONObject jsonObject = analysisEngineService.getAnalysisEngineResultByType(paramMap,null, constantConfig.getGET_DATA_EXACTION_DOWNLOAD_URL());
        String message = jsonObject.getString("Message");
        // The call counts as successful only when Message equals the configured success constant;
        // otherwise the endpoint is logged and an exception is thrown.
        if (ObjectUtil.isNull(message) || !constantConfig.getSUCCESS().equals(message)) {
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + constantConfig.getGET_DATA_EXACTION_DOWNLOAD_URL());
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }
        // The task name is added to the engine's response before it is returned.
        jsonObject.put("name",dataServiceTask.getName());
        return jsonObject;
    }

    /**
     * 判断文件下载的合法性
     *
     * @param bizRequestParamDTO
     * @return
     */
    @Override
    public DataServiceTask judgeFileDownloadValidity(BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // Both the task id and the requesting user id are required.
        if ((StrUtil.isBlank(bizRequestParamDTO.getId())) || StrUtil.isBlank(bizRequestParamDTO.getUserId())) {
            throw new IllegalAccessException("案件不存在，请联系管理员！");
        }
        DataServiceTask dataServiceTask = getById(bizRequestParamDTO.getId());
        if (ObjectUtil.isEmpty(dataServiceTask) || StrUtil.isBlank(dataServiceTask.getJobId())) {
            throw new IllegalAccessException("案件不存在，请联系管理员！");
        }
        // Start, end and maximum stay at zero for task types other than 1, 2, 4 and 5. The window
        // check below then always throws as expired, because the current time is after 0.
        long startDate = 0l;
        long endDate = 0l;
        Integer maxNum = 0;
        Integer number = dataServiceTask.getDownLoadNum();
        //判断任务类型
        if (dataServiceTask.getTaskType() == 1 || dataServiceTask.getTaskType() == 4||dataServiceTask.getTaskType() == 5) {
            //获取个人申请数据下载的对应信息
            if (!bizRequestParamDTO.getUserId().equals(dataServiceTask.getUserId())) {
                throw new IllegalAccessException("当前用户无此数据下载权限！");
            }
            // For types 1, 4 and 5 only the applicant may download, and the window and limit come
            // from the review row; a task with no review row is refused.
            QueryWrapper<DataServiceCheck> dataServiceCheckQueryWrapper = new QueryWrapper<>();
            dataServiceCheckQueryWrapper.lambda().eq(DataServiceCheck::getTaskId, dataServiceTask.getId());
            DataServiceCheck dataServiceCheck = dataServiceCheckService.getOne(dataServiceCheckQueryWrapper);
            if(ObjectUtil.isEmpty(dataServiceCheck)){
                throw new IllegalAccessException("当前用户无此数据下载权限！");
            }else {
                startDate = dataServiceCheck.getSdateline().getTime();
                // 86400000 ms is one day, so the window stays open for 24 hours past the stored
                // end instant.
                endDate = dataServiceCheck.getEdateline().getTime()+86400000;//多加一天
                maxNum = dataServiceCheck.getMaxNum();
            }

        } else if (dataServiceTask.getTaskType() == 2) {
            // For pushed tasks the requesting user must have their own push row, which supplies
            // that user's window and limit.
            QueryWrapper<DataServicePush> dataServicePushQueryWrapper = new QueryWrapper<>();
            dataServicePushQueryWrapper.lambda().eq(DataServicePush::getTaskId, dataServiceTask.getId())
                    .eq(DataServicePush::getUserId, bizRequestParamDTO.getUserId());
            DataServicePush dataServicePush = dataServicePushService.getOne(dataServicePushQueryWrapper);
            if (ObjectUtil.isEmpty(dataServicePush)) {
                throw new IllegalAccessException("当前用户无此数据下载权限");
            } else {
                startDate = dataServicePush.getSdateline().getTime();
                endDate = dataServicePush.getEdateline().getTime()+86400000;//多加一天
                maxNum = dataServicePush.getMaxNum();
            }
        }
        long now = System.currentTimeMillis();
        if (now < startDate || now > endDate) {
            throw new IllegalAccessException("数据下载时间已超期！");
        }
        // The stored count is compared with the limit before saveDownloadState raises it; e.g.
        // with maxNum 3, downloads pass at counts 0, 1 and 2 and are refused at 3.
        if (number >= maxNum) {
            throw new IllegalAccessException("数据下载已达最大次数！");
        }
        return dataServiceTask;
    }

    /**
     * Records one download for a task, such as the one returned by judgeFileDownloadValidity; a
     * null or empty task is ignored.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveDownloadState(DataServiceTask dataServiceTask, BizRequestParamDTO bizRequestParamDTO) {
        // 下载状态为已下载时上级更改状态为：已完成
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (ObjectUtil.isNotEmpty(dataServiceTask)) {
            // Types 1, 4 and 5 finish on their first recorded download: the downloaded flag
            // becomes 1, the state 4, and the end time is set to now.
            if (dataServiceTask.getTaskType() == 1 || dataServiceTask.getTaskType() == 4 || dataServiceTask.getTaskType() == 5) {
                //个人申请
                dataServiceTask.setSjxzzt(1);// 设置为已下载
                dataServiceTask.setState(4);//设置任务状态为已完成
                dataServiceTask.setEndTime(new Date()); //设置结束时间
            } else if (dataServiceTask.getTaskType() == 2) {
                //线上推送
                UpdateWrapper<DataServicePush> dataServicePushUpdateWrapper = new UpdateWrapper<>();
                // For pushed tasks only this user's push row is marked received. The task moves to
                // state 4 with an end time only when the count query finds no push row of the task
                // left with isReceive other than 1.
                dataServicePushUpdateWrapper.lambda().eq(DataServicePush::getTaskId, dataServiceTask.getId())
                        .eq(DataServicePush::getUserId, bizRequestParamDTO.getUserId())
                        .set(DataServicePush::getIsReceive, 1)
                        .set(DataServicePush::getReceiveDate, new Date());
                dataServicePushService.update(dataServicePushUpdateWrapper);
                //查询该任务是否全部已接收完成
                QueryWrapper<DataServicePush> dataServicePushQueryWrapper = new QueryWrapper<>();
                dataServicePushQueryWrapper.lambda().eq(DataServicePush::getTaskId, dataServiceTask.getId())
                        .ne(DataServicePush::getIsReceive, 1);
                int count = (int) dataServicePushService.count(dataServicePushQueryWrapper);
                if (count <= 0 ) {
                    //设定已完成状态
                    dataServiceTask.setEndTime(new Date());
                    dataServiceTask.setState(4);
                }
            }
            //下载次数+1
            dataServiceTask.setDownLoadNum(dataServiceTask.getDownLoadNum() + 1);
            // The download count rises by one for every task type, even when the state does not
            // change, and judgeFileDownloadValidity compares it with maxNum.
            saveOrUpdate(dataServiceTask);
        }
    }


    /**
     * Sets state 1 (read) on every SystemMessage whose relationId is the given id;
     * addDataServiceTask stores the task id there with state 0 or -1.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateReadById(BizRequestParamDTO bizRequestParamDTO) throws Exception {
        if (StrUtil.isBlank(bizRequestParamDTO.getId())) {
            throw new Exception("数据不存在，请确认!");
        }
        UpdateWrapper<SystemMessage> systemMessageUpdateWrapper = new UpdateWrapper<>();
        systemMessageUpdateWrapper.lambda().eq(SystemMessage::getRelationId, bizRequestParamDTO.getId())
                .set(SystemMessage::getState, 1);
        systemMessageService.update(systemMessageUpdateWrapper);
    }
}
