/*
 * Builds distribution jobs from a distribute record, its per-layer params and a setting, then
 * drives them through a remote task service over HTTP: create, start, state query, list by ids,
 * stop and delete. Every remote operation first reads the "distribute-task-url" system config and
 * quietly returns (void, null or an empty list) when it is missing or blank; the create paths also
 * need the callback, output-path and plugin-id configs. The create, start and stop methods change
 * fields on the passed DataDistribute (result path, remote task id, state), so callers persist it
 * afterwards. Private helpers turn semicolon-separated connection strings into the compact form
 * each task layer carries, and two public methods derive the finished file's location from the
 * "distribute-dir" config.
 */
package com.garralin.ns.onemap.service.datacenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.onemap.domain.datacenter.DataDistribute;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeParam;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeSetting;
import com.garralin.ns.onemap.dto.datacenter.GdbDatasource;
import com.garralin.ns.onemap.dto.distribute.AltasJob;
import com.garralin.ns.onemap.dto.distribute.AltasJobParam;
import com.garralin.ns.onemap.dto.distribute.DataDistributeTask;
import com.garralin.ns.onemap.dto.distribute.DistributeTaskExtent;
import com.garralin.ns.onemap.dto.distribute.DistributeTaskLayer;
import com.garralin.ns.onemap.dto.distribute.TaskCreateResponse;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * Class-level transaction setting, so each public method runs inside a Spring transaction,
 * including its blocking HTTP calls.
 */
@Service
@Transactional
public class AltasService extends BaseService {

    /**
     * Source of every configuration key read here; a null or blank value for a required key ends
     * the calling method early.
     */
    @Autowired
    SysConfigRepository sysConfigDao;

    /**
     * Used only by createTask, to resolve each param's datasource by id.
     */
    @Autowired
    MyDataSourceService dataSourceService;

    private Logger logger = LoggerFactory.getLogger(AltasService.class);

    /**
     * Submits one job whose layers take their connections from the datasource service. On success
     * the distribute gets its relative result path and the task id assigned by the service; a
     * false flag from the service or an IOException becomes a RuntimeException.
     */
    public void createTask(DataDistribute distribute, List<DataDistributeParam> distributeParams, DataDistributeSetting setting) throws RuntimeException {

    	SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
    	if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
    		return;
    	}
    	
    	SysConfig callBackConfig = sysConfigDao.queryByKey("distribute-task-callback");
    	if(callBackConfig == null || StringUtils.isBlank(callBackConfig.getValue())) {
    		return;
    	}
    	
    	SysConfig outPathConfig = sysConfigDao.queryByKey("distribute-task-outpath");
    	if(outPathConfig == null || StringUtils.isBlank(outPathConfig.getValue())) {
    		return;
    	}
    	
    	SysConfig pluginIdConfig = sysConfigDao.queryByKey("distribute-task-pluginid");
    	if(pluginIdConfig == null || StringUtils.isBlank(pluginIdConfig.getValue())) {
    		return;
    	}
    	
        String pluginIds = pluginIdConfig.getValue();
        // The plugin-id config holds "pluginId,paramId": the first part becomes the job's action
        // vertex id, the second the parameter proto id. A value without a comma throws
        // ArrayIndexOutOfBoundsException at index 1.
        String[] pluginIdArr = pluginIds.split(",");
        String pluginId = pluginIdArr[0];
        String paramId = pluginIdArr[1];

        String callBackUrl = callBackConfig.getValue();
        String taskCreateUrl = taskConfig.getValue() + "/create";
        String taskStartUrl = taskConfig.getValue() + "/start";
        String outPathDir = outPathConfig.getValue();

        SimpleDateFormat sfmt = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sfmt.format(new Date());
        // For distribute id 42 this gives "<yyyy-MM-dd>/42.zip" relative to the distribution
        // directory, while the service writes into "<outpath>/<yyyy-MM-dd>", both using the
        // platform separator.
        String relPath = dateStr + File.separator + distribute.getId() + ".zip";
        String outPutPath = outPathDir + File.separator + dateStr;

        // Set before any remote call, so the result path stays on the distribute even when
        // creation later throws.
        distribute.setResult(relPath);
        //创建作业
        DataDistributeTask task = new DataDistributeTask();
        task.setTaskId(distribute.getId());
        task.setClip(setting.getClip());
        task.setFormat(setting.getFormat());
        task.setOrganize(setting.getOgType());
        task.setModifyUrl(callBackUrl);
        task.setOutPutPath(outPutPath);
        // Organize-field mode is turned on only when the setting's flag is exactly 1; null or any
        // other value leaves the task default.
        if(setting.getUseOgfld() != null && setting.getUseOgfld() == 1){
            task.setUseorganizefield(1);
        }

        DistributeTaskExtent extent = new DistributeTaskExtent();
        // "region" in any letter case gives type 1 and every other range gives type 2; a null
        // range throws NullPointerException.
        int type = "region".equals(setting.getRange().toLowerCase()) ? 1 : 2;
        extent.setType(type);
        List<String> params = new ArrayList<String>();
        if(type == 1) {
            String xzqdm = setting.getExtent();
            int level = 3;
            // The level comes from trailing zeros: "110000" gives "1-110000", "110100" gives
            // "2-110100", "110101" gives "3-110101". "0000" is tested first because such codes
            // also end in "00".
            if(xzqdm.endsWith("0000")){
                level = 1;
            }else if (xzqdm.endsWith("00")){
                level = 2;
            }
            params.add(String.format("%d-%s", level, xzqdm));
        }else{
            // Non-region extents pass through unchanged as the single param.
            params.add(setting.getExtent());
        }
        extent.setParam(params);
        task.setExtent(extent);
        List<DistributeTaskLayer> layers = new ArrayList<DistributeTaskLayer>();
        DistributeTaskLayer layer = null;
        GdbDatasource datasource = null;
        // One layer per param, in list order; an empty param list yields a task with no layers.
        for (DataDistributeParam param : distributeParams) {
            layer = new DistributeTaskLayer();
            layer.setFields(param.getFlds());
            layer.setFilter(param.getFilters());
            layer.setTablename(param.getTableName());
            layer.setOutName(param.getLayername());
            datasource = dataSourceService.queryDatasource(param.getDsId());
            // Any datasource whose db type is not 6 is marked as source type 4; type 6 leaves the
            // layer's source type at its default. A null datasource from the lookup throws here.
            if(datasource.getDbType() != 6){
                layer.setDatasourcetype(4);
            }
            // Only user and password reach the layer, in "user/password" form.
            String conn = parseDbConn(datasource.getLinkParam());
            layer.setDatasource(conn);
            if(task.getUseorganizefield() == 1){//使用分组字段
                layer.setOrganizefields(setting.getOgFld());
            }
            layers.add(layer);
        }
        task.setLayers(layers);

        Gson gson = new Gson();
        // fastjson with WriteMapNullValue keeps null fields as explicit JSON nulls; this JSON is
        // then carried as a string value inside the Gson-serialized job list, so it is encoded
        // twice.
        String taskJson = JSON.toJSONString(task, SerializerFeature.WriteMapNullValue);

        SimpleDateFormat sfmtF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AltasJob job = new AltasJob();
        job.setName("数据分发-"+ task.getTaskId());
        job.setCreateTime(sfmtF.format(new Date()));
        AltasJobParam jobParam = new AltasJobParam();
        jobParam.setName("数据分发-job-"+ task.getTaskId());
        jobParam.setActionVertexId(pluginId);
        // The service reads the task under the parameter name DistributeParamJson, matched to the
        // proto id from config.
        Map mapParam = new HashMap();
        mapParam.put("Name","DistributeParamJson");
        mapParam.put("ParamProtoID",paramId);
        mapParam.put("ValueString",taskJson);
        jobParam.getParamsList().add(mapParam);
        job.getJobParams().add(jobParam);

        List<AltasJob> jobs = new ArrayList<AltasJob>();
        jobs.add(job);

        // 任务JSON内含数据库账号密码，不输出到日志
        String taskCreateJson = gson.toJson(jobs);

        OkHttpClient okHttpClient = new OkHttpClient();

        // A list holding exactly one job is posted as the form field "taskdata" to
        // "<task-url>/create".
        RequestBody formBody = new FormBody.Builder().add("taskdata",taskCreateJson).build();
        Request request = new Request.Builder()
                .url(taskCreateUrl)
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);

        try {
            // The reply is parsed with Gson; a null body or non-JSON text surfaces as an unchecked
            // exception rather than the wrapped message below.
            String result = call.execute().body().string();
            TaskCreateResponse resp = gson.fromJson(result, TaskCreateResponse.class);
            if(!resp.getFlag()){
                throw new RuntimeException("创建任务失败："+resp.getMsg());
            }
            String taskId = resp.getTaskid();
            // This remote id is what startTask, stopTask, queryTaskState and deleteTask later send
            // as "id".
            distribute.setTaskId(taskId);//记录taskId到distribute

            System.out.println(result);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("创建任务失败："+e.getMessage());
        }
    }
    /**
     * Same flow as createTask, except connection details come from each param's own database type
     * and attribute string instead of the datasource service, the region extent may list several
     * codes, and kjgltype 0 forces extent type -1.
     */
    public void createTaskByDistributeCheck(DataDistribute distribute, List<DataDistributeParam> distributeParams, DataDistributeSetting setting) throws RuntimeException {

        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return;
        }

        SysConfig callBackConfig = sysConfigDao.queryByKey("distribute-task-callback");
        if(callBackConfig == null || StringUtils.isBlank(callBackConfig.getValue())) {
            return;
        }

        SysConfig outPathConfig = sysConfigDao.queryByKey("distribute-task-outpath");
        if(outPathConfig == null || StringUtils.isBlank(outPathConfig.getValue())) {
            return;
        }

        SysConfig pluginIdConfig = sysConfigDao.queryByKey("distribute-task-pluginid");
        if(pluginIdConfig == null || StringUtils.isBlank(pluginIdConfig.getValue())) {
            return;
        }

        String pluginIds = pluginIdConfig.getValue();
        String[] pluginIdArr = pluginIds.split(",");
        String pluginId = pluginIdArr[0];
        String paramId = pluginIdArr[1];

        String callBackUrl = callBackConfig.getValue();
        String taskCreateUrl = taskConfig.getValue() + "/create";
        String taskStartUrl = taskConfig.getValue() + "/start";
        String outPathDir = outPathConfig.getValue();

        SimpleDateFormat sfmt = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sfmt.format(new Date());
        String relPath = dateStr + File.separator + distribute.getId() + ".zip";
        String outPutPath = outPathDir + File.separator + dateStr;

        distribute.setResult(relPath);
        //创建作业
        DataDistributeTask task = new DataDistributeTask();
        task.setTaskId(distribute.getId());
        task.setClip(setting.getClip());
        task.setFormat(setting.getFormat());
        task.setOrganize(setting.getOgType());
        task.setModifyUrl(callBackUrl);
        task.setOutPutPath(outPutPath);
        if(setting.getUseOgfld() != null && setting.getUseOgfld() == 1){
            task.setUseorganizefield(1);
        }

        DistributeTaskExtent extent = new DistributeTaskExtent();
        int type = "region".equals(setting.getRange().toLowerCase()) ? 1 : 2;
        extent.setType(type);
        List<String> params = new ArrayList<String>();
        if(type == 1) {//行政区代码查询要素，此处需要兼容多选区的查询结果
            String xzqdm = setting.getExtent();
            // Each comma-separated code gets its own level prefix, e.g. "110000,110101" gives
            // params "1-110000" and "3-110101".
            String[] xzqdmArr = xzqdm.split(",");//逗号分隔
            for (String xzq : xzqdmArr) {
                int level = 3;
                if(xzq.endsWith("0000")){
                    level = 1;
                }else if (xzq.endsWith("00")){
                    level = 2;
                }
                params.add(String.format("%d-%s", level, xzq));
            }
        }else{
            params.add(setting.getExtent());
        }
        //专题方式（kjgltype为0）下，分发区域类型置为-1
        if (setting.getKjgltype() == 0) {
            // Applied after the params are built, so they still hold whatever the range branch
            // produced.
            extent.setType(-1);
        }
        extent.setParam(params);
        task.setExtent(extent);
        List<DistributeTaskLayer> layers = new ArrayList<DistributeTaskLayer>();
        DistributeTaskLayer layer = null;
        GdbDatasource datasource = null;
        for (DataDistributeParam param : distributeParams) {

            layer = new DistributeTaskLayer();
            layer.setFields(param.getFlds());
            layer.setFilter(param.getFilters());
            layer.setTablename(param.getTableName());
            layer.setOutName(param.getLayername());
            // Database type is matched case-insensitively by substring: anything containing
            // "POSTGRESQL" gives source type 6, everything else 4. A null database type throws.
            if(param.getDatabasetype().toUpperCase().contains("POSTGRESQL")){
                layer.setDatasourcetype(6);
            }else{
                layer.setDatasourcetype(4);
            }
            // Unlike createTask, the full "user/password@server:port/name" form is sent.
            String conn = parseDbConnByDistributeCheck(param.getDatabaseattribute());
            layer.setDatasource(conn);
            if(task.getUseorganizefield() == 1){//使用分组字段
                layer.setOrganizefields(setting.getOgFld());
            }
            layers.add(layer);
        }
        task.setLayers(layers);

        Gson gson = new Gson();
        String taskJson = JSON.toJSONString(task, SerializerFeature.WriteMapNullValue);

        SimpleDateFormat sfmtF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AltasJob job = new AltasJob();
        job.setName("数据分发-"+ task.getTaskId());
        job.setCreateTime(sfmtF.format(new Date()));
        AltasJobParam jobParam = new AltasJobParam();
        jobParam.setName("数据分发-job-"+ task.getTaskId());
        jobParam.setActionVertexId(pluginId);
        Map mapParam = new HashMap();
        mapParam.put("Name","DistributeParamJson");
        mapParam.put("ParamProtoID",paramId);
        mapParam.put("ValueString",taskJson);
        jobParam.getParamsList().add(mapParam);
        job.getJobParams().add(jobParam);

        List<AltasJob> jobs = new ArrayList<AltasJob>();
        jobs.add(job);

        // 任务JSON内含数据库账号密码，不输出到日志
        String taskCreateJson = gson.toJson(jobs);

        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder().add("taskdata",taskCreateJson).build();
        Request request = new Request.Builder()
                .url(taskCreateUrl)
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);

        try {
            String result = call.execute().body().string();
            TaskCreateResponse resp = gson.fromJson(result, TaskCreateResponse.class);
            if(!resp.getFlag()){
                throw new RuntimeException("创建任务失败："+resp.getMsg());
            }
            String taskId = resp.getTaskid();
            // Stored for the later start, query, stop and delete calls.
            distribute.setTaskId(taskId);//记录taskId到distribute

            System.out.println(result);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("创建任务失败："+e.getMessage());
        }
    }

    /**
     * Returns the "State" field reported for the distribute's remote task, or null when the URL
     * config is missing or anything fails, so null does not tell those cases apart.
     */
    public String queryTaskState(DataDistribute distribute)  {
        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return null;
        }

        // E.g. task id "t1" gives "<task-url>/get?id=t1&thin=1"; a null task id is concatenated as
        // the text "null".
        String taskDetailUrl = taskConfig.getValue() + "/get?id="+distribute.getTaskId()+"&thin=1";
        Request startRequest = new Request.Builder().url(taskDetailUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call startCall = okHttpClient.newCall(startRequest);
        String taskState = null;
        try {
            String result = startCall.execute().body().string();
            // Any exception, including unparseable JSON or a null body, is caught below and turns
            // into a null result.
            taskState = JSON.parseObject(result).getString("State");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return taskState;
    }

    /**
     * Asks the service to start the distribute's remote task with a GET to
     * "<task-url>/start?id=<taskId>"; a false flag or IOException becomes a RuntimeException.
     */
    public void startTask(DataDistribute distribute) throws RuntimeException {
        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return;
        }

        String taskStartUrl = taskConfig.getValue() + "/start";
        //启动作业
        distribute.setState(1);

        String startUrl = taskStartUrl + "?id="+distribute.getTaskId();

        Request startRequest = new Request.Builder().url(startUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call startCall = okHttpClient.newCall(startRequest);
        try {
            String result = startCall.execute().body().string();
            // Parsed with fastjson here, while the create methods parse the same response type
            // with Gson.
            TaskCreateResponse resp = JSON.parseObject(result, TaskCreateResponse.class);
            if(!resp.getFlag()){
                throw new RuntimeException("启动任务失败："+resp.getMsg());
            }

            distribute.setState(1);

            System.out.println(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("启动任务失败："+e.getMessage());

        }
    }
    /**
     * Returns ID, State, IsSucceed and EndTime for each listed task; an empty list comes back when
     * the URL config is missing or no ids are given.
     */
    public List<HashMap<String, Object>> queryTaskByIds( String[] Ids) throws RuntimeException {
        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return mapList;
        }
        if(Ids==null || Ids.length<=0){
             return mapList;
        }

        //状态查询
        String taskStartUrl = taskConfig.getValue() + "/list";
        // The ids are embedded as JSON array text, e.g. ids a and b give
        // "<task-url>/list?ids=["a","b"]&thin=true".
        String queryUrl = taskStartUrl + "?ids="+ JSON.toJSONString( Ids)+"&thin=true";


        Request startRequest = new Request.Builder().url(queryUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call startCall = okHttpClient.newCall(startRequest);
        try {
            String result = startCall.execute().body().string();

            System.out.println(result);
            JSONArray jsonArray = new JSONArray();
            try{
                // A reply that is not a JSON array is reported as a RuntimeException with the
                // parser's message.
                jsonArray = JSONArray.parseArray(result);
            }catch (Exception e){
                throw new RuntimeException("获取任务信息失败："+e.getMessage());
            }
            for(int i=0; i<jsonArray.size(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                HashMap<String, Object> map = new HashMap<>();
                // Entries whose ID is null or empty are skipped, so the result can be shorter than
                // the ids requested.
                if(!ObjectUtils.isEmpty(jsonObject.get("ID")))
                {
                    map.put("ID",jsonObject.get("ID"));
                    map.put("State",jsonObject.get("State"));
                    map.put("IsSucceed",jsonObject.get("IsSucceed"));
                    map.put("EndTime",jsonObject.get("EndTime"));
                    mapList.add(map);
                }

            }
            return mapList;

        } catch (IOException e) {

            e.printStackTrace();
            throw new RuntimeException("获取任务信息失败："+e.getMessage());

        }
    }

    /**
     * Stops the remote task through "<task-url>/stop?id=<taskId>"; state is set to 1 before the
     * call and to 0 only after the service reports success.
     */
    public void stopTask(DataDistribute distribute) throws RuntimeException {

        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return;
        }

        //停止作业
        String taskStartUrl = taskConfig.getValue() + "/stop";
        distribute.setState(1);

        String startUrl = taskStartUrl + "?id="+distribute.getTaskId();

        Request startRequest = new Request.Builder().url(startUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call startCall = okHttpClient.newCall(startRequest);
        try {
            String result = startCall.execute().body().string();
            TaskCreateResponse resp = JSON.parseObject(result, TaskCreateResponse.class);
            if(!resp.getFlag()){
                throw new RuntimeException("停止任务失败："+resp.getMsg());
            }

            distribute.setState(0);

            System.out.println(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("停止任务失败："+e.getMessage());
        }
    }

    /**
     * A blank task id returns before any config lookup or request, so records that never got a
     * remote id can be passed safely.
     */
    public void deleteTask(String taskId) throws RuntimeException {
    	if(StringUtils.isBlank(taskId)) {
    		return;
    	}
    	
        SysConfig taskConfig = sysConfigDao.queryByKey("distribute-task-url");
        if(taskConfig == null || StringUtils.isBlank(taskConfig.getValue())) {
            return;
        }

        //删除作业
        String taskStartUrl = taskConfig.getValue() + "/delete";

        // E.g. "t1" gives "<task-url>/delete?id=t1"; a false flag or IOException becomes a
        // RuntimeException.
        String startUrl = taskStartUrl + "?id="+taskId;

        Request startRequest = new Request.Builder().url(startUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call startCall = okHttpClient.newCall(startRequest);
        try {
            String result = startCall.execute().body().string();
            TaskCreateResponse resp = JSON.parseObject(result, TaskCreateResponse.class);
            if(!resp.getFlag()){
                throw new RuntimeException("删除任务失败："+resp.getMsg());
            }

            System.out.println(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("删除任务失败："+e.getMessage());
        }
    }

    /**
     * 根据分发目录配置，拼接数据落地文件路径
     */
    public String queryTaskFilePath(DataDistribute distribute) {
        // Joins the distribution directory with the stored result, e.g. dir D and result
        // "<yyyy-MM-dd>/42.zip" give "D/<yyyy-MM-dd>/42.zip" with the platform separator; a
        // missing config yields "".
        SysConfig config = sysConfigDao.queryByKey("distribute-dir");
        if(config == null || StringUtils.isBlank(config.getValue())) {
            return "";
        }

        return config.getValue() + File.separator + distribute.getResult();
    }
    
    /**
     * 根据分发目录及账号配置拼接为smb网络路径
     */
    public String queryTaskFilePathBySmb(DataDistribute distribute) {
    	// Directory, username and password configs are all required; if any one is null or blank
    	// the method returns "".
    	SysConfig config = sysConfigDao.queryByKey("distribute-dir");
        if(config == null || StringUtils.isBlank(config.getValue())) {
            return "";
        }
        
        SysConfig usernameConfig = sysConfigDao.queryByKey("distribute-username");
        if(usernameConfig == null || StringUtils.isBlank(usernameConfig.getValue())) {
            return "";
        }
        
        SysConfig passwordConfig = sysConfigDao.queryByKey("distribute-password");
        if(passwordConfig == null || StringUtils.isBlank(passwordConfig.getValue())) {
            return "";
        }
        
        // In this literal "\\\\" is two backslashes, so a UNC root like "\\host\share" becomes
        // "@host\share", supplying the "@" that separates the credentials from the host.
        String hostPath = config.getValue().replace("\\\\","@");
        String url = "smb://"+usernameConfig.getValue().trim()+":"+passwordConfig.getValue().trim()+hostPath + File.separator + distribute.getResult();
        
        url = url.replaceAll("\\\\", "/");
    	return url;
    }

    /**
     * 解析数据库连接参数
     */
    private String parseDbConn(String conn) {
        // Splits on ";" and keeps the text after "DBUser" and "DBPwd" plus one separator character
        // (offsets 7 and 6), e.g. "DBUser=u;DBPwd=p;DBServer=h" gives "u/p".
        String result = "";
        String[] paramArr = conn.split(";");
        String username = "";
        String leftParam = "";
        // A later duplicate key overwrites an earlier one; missing keys leave empty parts, so a
        // string with neither key gives "/".
        for (String param : paramArr) {
            if(param.startsWith("DBUser")){
                username = param.substring(7);
            }
            if(param.startsWith("DBPwd")){
                leftParam = param.substring(6);
            }
        }
        result = username + "/" + leftParam;
        return result;
    }

    /**
     * Same parsing with three more keys, each value taken after the key name plus one character:
     * "DBUser=u;DBPwd=p;DBServer=h;DBPort=5432;DBName=d" gives "u/p@h:5432/d". Spaces around the
     * separator shift the offsets, and a value containing ";" is split apart.
     */
    private String parseDbConnByDistributeCheck(String conn) {
        String result = "";
        String[] paramArr = conn.split(";");
        String DBUser = "";
        String DBPwd="";
        String DBServer="";
        String DBPort="";
        String DBName="";
        for (String param : paramArr) {
            if(param.startsWith("DBUser")){
                DBUser = param.substring(7);
            }
            if(param.startsWith("DBPwd")){
                DBPwd = param.substring(6);
            }
            if(param.startsWith("DBServer")){
                DBServer = param.substring(9);
            }if(param.startsWith("DBPort")){
                DBPort = param.substring(7);
            }if(param.startsWith("DBName")){
                DBName = param.substring(7);
            }
        }
        // Missing keys leave empty slots, so an empty input yields "/@:/".
        result = DBUser + "/" + DBPwd + "@" + DBServer+":"+DBPort+"/"+DBName;

        return result;
    }
}
