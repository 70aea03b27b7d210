/*
 * Manages data distribution tasks. Each task row has its own parameter rows and a setting row that
 * shares the task's id; applications also get a check record and one row per recipient. Creation
 * methods parse JSON from the caller and save the task first to obtain its generated id. They
 * attach that id to the dependent rows, then hand the task to the atlas service, or to a spatial
 * analysis engine over HTTP when sjtqmodel is "yzfx". Review and receipt methods move tasks
 * through state and sjtqzt values, while read methods page, count and aggregate tasks by week.
 * Every public method runs in one transaction that rolls back on any exception, but the HTTP
 * request to the analysis engine is not undone by that rollback.
 */
package com.garralin.ns.onemap.service.datacenter;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.DateUtils;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.onemap.dao.datacenter.DataDistributeCheckRepository;
import com.garralin.ns.onemap.dao.datacenter.DataDistributeParamRepository;
import com.garralin.ns.onemap.dao.datacenter.DataDistributeRepository;
import com.garralin.ns.onemap.dao.datacenter.DataDistributeSettingRepository;
import com.garralin.ns.onemap.dao.datacenter.DataDistributeUserRepository;
import com.garralin.ns.onemap.domain.datacenter.DataDistribute;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeCheck;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeParam;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeSetting;
import com.garralin.ns.onemap.domain.datacenter.DataDistributeUser;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.AnalysisEngineServiceImpl;
import com.garralin.ns.sys.service.impl.DictService;
import com.garralin.ns.sys.service.impl.RegionAnalysisEngineServiceImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.persistence.PersistenceException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * rollbackFor = Exception.class extends rollback to checked exceptions, such as the
 * IllegalAccessException thrown when the analysis engine reports failure, so rows saved earlier in
 * the same call are discarded.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class DataDistributeService extends BaseService {
    @Autowired
    DataDistributeParamRepository dataDistributeParamDao;
    @Autowired
    DataDistributeRepository dataDistributeDao;
    @Autowired
    DataDistributeCheckRepository dataDistributeCheckDao;
    /**
     * Settings are stored under the id of their task, so findById(taskId) and deleteById(taskId)
     * on this repository address a task's setting directly.
     */
    @Autowired
    DataDistributeSettingRepository dataDistributeSettingDao;
    @Autowired
    DataDistributeUserRepository dataDistributeUserDao;
    @Autowired
    AltasService altasService;
    @Autowired
    DictValueRepository dictValueRepositoryDao;
    @Autowired
    DictService dictService;
    /**
     * Resolves administrative regions and their children within a region scheme id; used when
     * building region-scoped extraction jobs.
     */
    @Autowired
    RegionAnalysisEngineServiceImpl regionAnalysisEngineService;
    /**
     * Supplies the analysis engine's application GUID and endpoint URLs used by createYzfxTask and
     * queryYzfxTaskByIds.
     */
    @Autowired
    AnalysisEngineServiceImpl analysisEngineService;

    private Logger logger = LoggerFactory.getLogger(DataDistributeService.class);


    /**
     * 查询数据分发任务
     *
     * @param filterParam
     * @return
     */
    public Page<DataDistribute> queryDataDistributeByFilter(String filterParam, String sortParam, int start,
                                                            int limit) {
        // start goes to PageRequest.of as a zero-based page index, not a row offset: with limit
        // 20, start 2 returns rows 40–59 under the parsed sort.
        Page<DataDistribute> results = dataDistributeDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }

    public Map<String, Long> queryStaticInfo() {
        // The four buckets cover states 0 to 3 only, so tasks in any other state, such as state 4
        // set by saveMyData, count toward total alone.
        Map<String, Long> statisMap = new HashMap<>();

        long totalCount = dataDistributeDao.count();
        long pendingCount = dataDistributeDao.count(new QuerySpecification("Q_state_N_EQ=0"));
        long runCount = dataDistributeDao.count(new QuerySpecification("Q_state_N_EQ=1"));
        long successCount = dataDistributeDao.count(new QuerySpecification("Q_state_N_EQ=2"));
        long failureCount = dataDistributeDao.count(new QuerySpecification("Q_state_N_EQ=3"));

        statisMap.put("total", totalCount);
        statisMap.put("pending", pendingCount);
        statisMap.put("run", runCount);
        statisMap.put("success", successCount);
        statisMap.put("failure", failureCount);

        return statisMap;
    }

    public List<DataDistributeParam> queryAllDistributeParamByFilter(String filterParam, String sortParam) {
        List<DataDistributeParam> results = null;
        // A blank sort string selects the repository call without a Sort, so rows come back in
        // whatever order the database returns.
        if (StringUtils.isNotBlank(sortParam)) {
            results = dataDistributeParamDao.findAll(new QuerySpecification(filterParam),
                    QueryParamUtil.parseSortParams(sortParam));
        } else {
            results = dataDistributeParamDao.findAll(new QuerySpecification(filterParam));
        }

        return results;
    }

    public List<DataDistributeUser> queryAllDDUByFilter(String filterParam) {
        List<DataDistributeUser> ls = dataDistributeUserDao.findAll(new QuerySpecification(filterParam));
        return ls;
    }

    public DataDistributeCheck queryDistributeCheck(String filterParam) {
        // orElse(null) turns a missing check into null; Spring Data's findOne with a specification
        // fails rather than picking one when several rows match.
        DataDistributeCheck result = dataDistributeCheckDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        return result;
    }

    public DataDistribute saveDataDistribute(DataDistribute distribute) {
        // Only new tasks, which have no id yet, are checked for a duplicate name across all task
        // types and stamped with a creation time; updates skip both steps.
        if (distribute.getId() == null) {
            String filterParam = "Q_name_S_EQ=" + distribute.getName();
            long count = queryDistributeCount(filterParam);
            if (count > 0) {
                throw new RuntimeException("已经存在名称为：【" + distribute.getName() + "】的数据");
            }

            distribute.setCreatetime(new Date());
        }

        return dataDistributeDao.save(distribute);
    }

    /**
     * 查询任务数量
     *
     * @param filterParam
     * @return
     */
    public Long queryDistributeCount(String filterParam) {
        // filterParam uses the Q_field_type_op=value syntax found throughout this class, with
        // clauses joined by ";", for example "Q_name_S_EQ=abc;Q_taskType_S_EQ=2".
        return dataDistributeDao.count(new QuerySpecification(filterParam));
    }

    /**
     * 获取一个数据分发设置信息
     *
     * @param id
     * @return
     */
    public DataDistributeSetting findOneSetting(long id) {
        return dataDistributeSettingDao.findById(id).orElse(null);
    }

    public void deleteOneSetting(long id) {
        // Removes only the setting row; the task and its parameters stay in place.
        dataDistributeSettingDao.deleteById(id);
    }

    public DataDistribute findOne(Long id) {
        return dataDistributeDao.findById(id).orElse(null);
    }

    /**
     * 删除一个数据分发任务
     *
     * @param id
     */
    public void deleteOne(Long id) {
        findOneSetting(id);
        String filterParam = "Q_taskId_N_EQ=" + id;
        List<DataDistributeParam> params = queryAllDistributeParamByFilter(filterParam, "");
        // The task must be loaded while it still exists, because the atlas service needs it to
        // resolve the output file path and to delete its remote task before any row is removed.
        DataDistribute distribute = dataDistributeDao.findById(id).orElse(null);

        // 删除图集的任务
        String filePath = altasService.queryTaskFilePath(distribute);
        altasService.deleteTask(distribute.getTaskId());

        // Rows go in the order setting, parameters, task, and files are deleted last, so an
        // exception during file deletion rolls the row deletions back.
        dataDistributeSettingDao.deleteById(id);
        dataDistributeParamDao.deleteAll(params);
        dataDistributeDao.deleteById(id);

        deleteTaskFile(filePath);
    }

    private void deleteTaskFile(String filePath) {
        try {
            // The output directory is taken to be the archive path without ".zip": for
            // "/out/t1.zip", the directory "/out/t1" is removed recursively before the archive
            // itself.
            String taskDirPath = filePath.replace(".zip", "");
            File taskDir = new File(taskDirPath);
            if (taskDir.exists()) {
                FileUtils.deleteDirectory(taskDir);
            }

            // Archive candidates are tried in turn: ".zip" as given, then ".rar", then ".tar".
            // Only the first that exists is deleted; for "/out/t1.zip" that means "/out/t1.zip",
            // "/out/t1.rar", "/out/t1.tar".
            File taskFile = new File(filePath);
            if (taskFile.exists()) {
                taskFile.delete();
                return;
            }
            filePath = filePath.replace(".zip", ".rar");
            taskFile = new File(filePath);
            if (taskFile.exists()) {
                taskFile.delete();
                return;
            }
            filePath = filePath.replace(".rar", ".tar");
            taskFile = new File(filePath);
            if (taskFile.exists()) {
                taskFile.delete();
            }

        } catch (Exception ex) {
            // Any failure is rethrown as an unchecked exception carrying only the message, which
            // also rolls back the caller's transaction.
            logger.error(ex.getStackTrace().toString());
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * 保存一个数据分发参数
     *
     * @param distributeParam
     * @return
     */
    public DataDistributeParam addOneParam(DataDistributeParam distributeParam) {
        // The parameter is saved as given, so its taskId must already be set by the caller.
        return dataDistributeParamDao.save(distributeParam);
    }

    public void deleteOneParam(long id) {
        // The same id is used three ways: as a parameter id, as a setting id (which equals a task
        // id), and as a taskId selecting all of that task's parameters. The list is read before
        // the deletes so it can be removed in one call.
        List<DataDistributeParam> distributeParams = queryAllDistributeParamByFilter("Q_taskId_N_EQ=" + id, "");
        dataDistributeParamDao.deleteById(id);
        dataDistributeSettingDao.deleteById(id);
        dataDistributeParamDao.deleteAll(distributeParams);
    }

    /**
     * 创建一个数据分发工作任务
     *
     * @param taskJson
     * @param paramsJson
     * @param settingJson
     * @throws Exception
     */
    public void createTask(String taskJson, String paramsJson, String settingJson, Boolean isSendMessage) throws
            Exception {
        // Names must be unique across all task types here. By contrast, saveApply, startApply and
        // saveSjtq check only within task types 2, 1 and 3 respectively.
        DataDistribute distribute = JSON.parseObject(taskJson, DataDistribute.class);
        long count = dataDistributeDao.count(new QuerySpecification("Q_name_S_EQ=" + distribute.getName()));
        if (count > 0) {
            throw new PersistenceException("任务编号已存在,请更换其他名称");
        }
        // The first save assigns the generated id that the parameter and setting rows need;
        // createtime is then set on the returned entity and persisted by the final save.
        DataDistribute ndistribute = dataDistributeDao.save(distribute);
        ndistribute.setCreatetime(new Date());
        long taskId = ndistribute.getId();

        // Each parsed parameter is tagged with the new task id before one batch save.
        List<DataDistributeParam> distributeParams = JSONArray.parseArray(paramsJson, DataDistributeParam.class);
        for (DataDistributeParam distributeParam : distributeParams) {
            distributeParam.setTaskId(taskId);
        }
        dataDistributeParamDao.saveAll(distributeParams);

        DataDistributeSetting setting = JSON.parseObject(settingJson, DataDistributeSetting.class);
        // The setting's id is overwritten with the task id, giving the one-to-one link that
        // findOneSetting, deleteOne and distributeCheck rely on.
        setting.setId(taskId);
        dataDistributeSettingDao.save(setting);

        // The atlas service receives the saved task, parameters and setting; the final save writes
        // back createtime and any field set on the task during that call.
        altasService.createTask(ndistribute, distributeParams, setting);
        dataDistributeDao.save(ndistribute);
    }

    public void saveApply(String taskJson, String paramsJson, String settingJson, String typeJson, SysUser user) throws
            Exception {
        DataDistribute distribute = JSON.parseObject(taskJson, DataDistribute.class);
        // Duplicate names are rejected only among tasks of type 2, while the incoming task's own
        // type is taken from taskJson as is.
        long count = dataDistributeDao.count(new QuerySpecification("Q_name_S_EQ=" + distribute.getName() + ";Q_taskType_S_EQ=2"));
        if (count > 0) {
            throw new PersistenceException("任务编号已存在,请更换其他名称");
        }
        DataDistribute ndistribute = dataDistributeDao.save(distribute);
        ndistribute.setCreatetime(new Date());
        // sjtqzt starts at 0 and becomes 2 only after the extraction job is created at the end of
        // this method; a failure in between throws and rolls all rows back.
        ndistribute.setSjtqzt(0);
        ndistribute.setUserId(Long.valueOf(user.getId()));
        ndistribute.setUsername(user.getAlisname());
        long taskId = ndistribute.getId();

        List<DataDistributeParam> distributeParams = JSONArray.parseArray(paramsJson, DataDistributeParam.class);
        for (DataDistributeParam distributeParam : distributeParams) {
            distributeParam.setTaskId(taskId);
        }
        dataDistributeParamDao.saveAll(distributeParams);

        DataDistributeSetting setting = JSON.parseObject(settingJson, DataDistributeSetting.class);
        setting.setId(taskId);
        dataDistributeSettingDao.save(setting);

        DataDistributeCheck distributeCheck = JSON.parseObject(typeJson, DataDistributeCheck.class);
        distributeCheck.setTaskId(taskId);
        dataDistributeCheckDao.save(distributeCheck);

        // jsuser and jsuserName are read as parallel arrays: recipient i gets id usrids[i] and
        // name usrnames[i]. The name array must therefore be at least as long as the id array, and
        // each id must parse as a long. Confirm and receive flags start at "0", which saveMyData
        // later counts to decide completion.
        String[] usrids = ndistribute.getJsuser();
        String[] usrnames = ndistribute.getJsuserName();
        if (usrids != null) {
            for (int i = 0; i < usrids.length; i++) {
                DataDistributeUser du = new DataDistributeUser();
                du.setTaskId(taskId);
                du.setUserId(Long.valueOf(usrids[i]));
                du.setUserName(usrnames[i]);
                du.setIsConfirm("0");
                du.setIsReceive("0");
                dataDistributeUserDao.save(du);
            }
        }

        // The providing unit and online flag are copied from the check record onto the task before
        // it is saved.
        ndistribute.setSjtqdw(distributeCheck.getSjtgdw());

        ndistribute.setIsOnline(distributeCheck.getIsOnline());

        dataDistributeDao.save(ndistribute);

        // isOnline 1 labels the task as online distribution and any other value as offline; the
        // label is persisted by the save at the end of the method.
        if (distributeCheck.getIsOnline() == 1) {
            ndistribute.setSjlx("线上分发");
        } else {
            ndistribute.setSjlx("线下分发");
        }
        // Only an sjtqmodel of exactly "yzfx" goes to the spatial analysis engine; a null or any
        // other model falls back to the atlas service.
        if (ObjectUtil.isNotNull(ndistribute.getSjtqmodel()) && "yzfx".equals(ndistribute.getSjtqmodel())) {
            createYzfxTask(ndistribute, distributeParams, setting);
        } else {
            createAtlasTask(ndistribute, distributeParams, setting);
        }
        ndistribute.setSjtqzt(2);
        dataDistributeDao.save(ndistribute);
    }

    private void createAtlasTask(DataDistribute ndistribute, List<DataDistributeParam> distributeParams, DataDistributeSetting setting) {
        // The atlas task is started right after creation; if it still reports the state "Initial"
        // afterwards, startTask is called a second time.
        altasService.createTaskByDistributeCheck(ndistribute, distributeParams, setting);
        ndistribute.setSjtqzt(0);
        //启动任务
        altasService.startTask(ndistribute);
        //查询任务状态
        String taskState = altasService.queryTaskState(ndistribute);
        //为初始化状态自动启动任务
        if ("Initial".equals(taskState)) {
            altasService.startTask(ndistribute);
        }
    }

    private String getItemValue(String key, String subKey) throws Exception {
        // Returns the item value of the dictionary entry for the key pair, or an empty string when
        // no entry exists.
        DictValue dictValue = dictService.findDictValueByDictKey(key, subKey);
        if (dictValue != null) {
            return dictValue.getItemValue();
        }
        return "";
    }

    /**
     * 创建空间分析数据提取任务
     *
     * @param ndistribute
     * @param distributeParams
     * @param setting
     */
    private void createYzfxTask(DataDistribute ndistribute, List<DataDistributeParam> distributeParams,
                                DataDistributeSetting setting) throws Exception {
        // Builds the request body, posts it as UTF-8 JSON to the extraction endpoint and stores
        // the returned JobId on the task as its taskId.
        String ApplicationGUID = analysisEngineService.getApplicationGUID();
        String sjtqUrl = "";
        String progressCallback = analysisEngineService.getDataExtractionUrl();
        String statusCallback = analysisEngineService.getStatusCallbackUrl();
        JSONObject yzfxParam = null;
        // A range of "region" in any letter case selects the administrative-region body and
        // endpoint; every other range value is treated as a custom extent.
        int type = setting.getRange().toLowerCase().equals("region") ? 1 : 2;
        if (type == 1) {
            yzfxParam = createYzfxXZQTaskParam(ndistribute, distributeParams, setting);
            sjtqUrl = analysisEngineService.getDataExtractionByXzqUrl();
        } else {
            yzfxParam = createYzfxCustomExtentTaskParam(ndistribute, distributeParams, setting);
            sjtqUrl = analysisEngineService.getDataExtractionUrl();
        }
        // These three keys are added after the type-specific body is built, so both job kinds
        // carry the same application GUID and callback URLs.
        yzfxParam.put("ApplicationGUID", ApplicationGUID);
        yzfxParam.put("progressCallback", progressCallback);
        yzfxParam.put("statusCallback", statusCallback);
        ndistribute.setSjtqzt(0);
        //调用空间分析接口返回任务id
        String result = HttpRequest.post(sjtqUrl).body(yzfxParam.toJSONString()).contentType("application/json")
                .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        // The call counts as successful only when Message is exactly "success" and JobId is
        // present. Either failure throws IllegalAccessException, which rolls back the caller's
        // transaction because the class rolls back on any Exception.
        JSONObject object = JSONObject.parseObject(result);
        String message = object.getString("Message");
        String JobId = object.getString("JobId");
        if (!ObjectUtil.isNull(message) && "success".equals(message)) {
            if (ObjectUtil.isNotNull(JobId)) {
                //保存任务ID
                ndistribute.setTaskId(JobId);
                ndistribute.setSjtqzt(2);
            } else {
                logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "获取任务id失败，请联系管理员!");
                throw new IllegalAccessException("获取任务id失败，请联系管理员!");
            }
        } else {
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }
    }

    /**
     * 递归获取输出参数
     *
     * @param region           区域对像
     * @param parentPath       父级路径
     * @param distributeParams 输出字段
     * @param setting          输出参数
     * @param layers           输出图层
     * @throws Exception
     */
    private void getOutputLayers(Region region, String parentPath, List<DataDistributeParam> distributeParams,
                                 DataDistributeSetting setting, List<Map<String, Object>> layers)
            throws Exception {
        // Recursion stops at regions whose level equals the setting's ogType, emitting one layer
        // per parameter there. Above that level it descends through the region's children, so the
        // output holds one layer per parameter for each matching descendant reached.
        if (region.getLevel() == setting.getOgType()) {
            for (DataDistributeParam dataDistributeParam : distributeParams) {
                Map<String, Object> layer = new HashMap<>();
                layer.put("sourceDatasetId", dataDistributeParam.getDatabaseattribute());
                layer.put("filter", dataDistributeParam.getFilters());
                layer.put("format", setting.getFormat());
                // A blank field list or "*" omits the fields key; "a,b" becomes the array
                // ["a","b"], and "a" stays a plain string.
                if (!StringUtils.isEmpty(dataDistributeParam.getFlds()) && !dataDistributeParam.getFlds().equals("*")) {
                    layer.put("fields", ObjectUtil.isNotNull(dataDistributeParam.getFlds()) && dataDistributeParam
                            .getFlds().indexOf(",") != -1 ? dataDistributeParam.getFlds().split(",") :
                            dataDistributeParam.getFlds());
                }
                // gdb and mdb get one database file per region (for example
                // parentPath/Name_320100.gdb), and shp gets one file per layer inside a region
                // folder (for example parentPath/Name_320100/roads.shp). Other formats get no
                // outPath.
                switch (setting.getFormat().toLowerCase(Locale.ROOT)) {
                    case "gdb":
                    case "mdb":
                        layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + "." + setting.getFormat());
                        break;
                    case "shp":
                        layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + File.separator + dataDistributeParam.getLayername() + "." + setting.getFormat());
                        break;
                    default:
                        break;
                }
                layer.put("outName", dataDistributeParam.getLayername());
                // Six-character region codes are padded with six zeros, so "320100" is sent as
                // "320100000000"; codes of any other length pass unchanged.
                if (region.getCode().length() == 6) {
                    layer.put("xzqCode", region.getCode() + "000000");
                } else {
                    layer.put("xzqCode", region.getCode());
                }
                layer.put("xzqSchema", setting.getXzqGroupId());
                layers.add(layer);
            }
        } else {
            // Children come from the same region scheme as the setting; a region without children
            // ends that branch without adding layers.
            List<Region> regions = regionAnalysisEngineService.getChildren(setting.getXzqGroupId(), region.getCode());
            if (regions == null || regions.size() == 0) {
                return;
            }
            // Each level passed on the way down adds a "name_code" folder, so output paths mirror
            // the region hierarchy below the task-named root.
            parentPath = parentPath + File.separator + region.getName() + "_" + region.getCode();
            for (Region childRegion : regions) {
                getOutputLayers(childRegion, parentPath, distributeParams, setting, layers);
            }
        }
    }

    /**
     * 获取数据提取-行政区对象
     *
     * @param ndistribute
     * @param distributeParams
     * @param setting
     * @return
     */
    private JSONObject createYzfxXZQTaskParam(DataDistribute ndistribute, List<DataDistributeParam> distributeParams,
                                              DataDistributeSetting setting)
            throws Exception {
        JSONObject yzfxParam = new JSONObject();

        //设置输出范围
        String xzqStr = setting.getExtent();
        // Here extent holds comma-separated region codes, for example "320100,320200". Each code
        // is resolved in the setting's region scheme and expanded into layers under one root
        // folder named after the task.
        String[] xzqStrs = xzqStr.split(",");
        List<Map<String, Object>> layers = new ArrayList<>();
        // File.separator comes from the host, so the root is "\name" on Windows and "/name"
        // elsewhere.
        String parentPath = File.separator + ndistribute.getName();
        for (String xzqCode : xzqStrs) {
            Region region = regionAnalysisEngineService.getRegion(setting.getXzqGroupId(), xzqCode);
            getOutputLayers(region, parentPath, distributeParams, setting, layers);
        }
        yzfxParam.put("layers", layers);

        List<Map<String, Object>> Blocks = new ArrayList<>();

        // clip is true only when the setting's clip value is 1.
        yzfxParam.put("clip", setting.getClip() == 1 ? true : false);
        return yzfxParam;
    }

    /**
     * 获取数据提取-裁剪范围对象
     *
     * @param ndistribute
     * @param distributeParams
     * @param setting
     * @return
     */
    private JSONObject createYzfxCustomExtentTaskParam(DataDistribute ndistribute, List<DataDistributeParam> distributeParams, DataDistributeSetting setting) {
        JSONObject yzfxParam = new JSONObject();
        List<Map<String, Object>> layers = new ArrayList<>();
        // Unlike the region variant, each parameter yields exactly one layer, and its output name
        // is prefixed with the task name.
        for (DataDistributeParam dataDistributeParam : distributeParams) {
            Map<String, Object> layer = new HashMap<>();
            layer.put("sourceDatasetId", dataDistributeParam.getDatabaseattribute());
            layer.put("filter", dataDistributeParam.getFilters());
            layer.put("format", setting.getFormat());
            if (!StringUtils.isEmpty(dataDistributeParam.getFlds()) && !dataDistributeParam.getFlds().equals("*")) {
                layer.put("fields", ObjectUtil.isNotNull(dataDistributeParam.getFlds()) && dataDistributeParam.getFlds()
                        .indexOf(",") != -1 ? dataDistributeParam.getFlds().split(",") : dataDistributeParam.getFlds());
            }

            // This path always uses backslashes regardless of host: task "t1", layer "roads" and
            // format "shp" give "\t1\t1_roads.shp".
            layer.put("outPath", "\\" + ndistribute.getName() + "\\" + ndistribute.getName() + "_" + dataDistributeParam.getLayername() + "." + setting.getFormat());
            layer.put("outName", ndistribute.getName() + "_" + dataDistributeParam.getLayername());
            layers.add(layer);
        }
        yzfxParam.put("layers", layers);
        List<Map<String, Object>> Blocks = new ArrayList<>();
        Map<String, Object> Block = new HashMap<>();
        // The setting's extent is passed unchanged as the WKT of a single block, together with a
        // fixed WKID string.
        Block.put("WKT", setting.getExtent());
        Block.put("WKID", "4490");
        Blocks.add(Block);
        yzfxParam.put("Blocks", Blocks);

        yzfxParam.put("clip", setting.getClip() == 1 ? true : false);

        return yzfxParam;
    }

    public void saveSjtq(String taskJson, String paramsJson, String settingJson, SysUser user) throws Exception {
        DataDistribute distribute = JSON.parseObject(taskJson, DataDistribute.class);
        // Duplicate names are rejected only among type 3 tasks, and the task type is then forced
        // to "3" whatever taskJson contained.
        long count = dataDistributeDao.count(new QuerySpecification("Q_name_S_EQ=" + distribute.getName() +
                ";Q_taskType_S_EQ=3"));
        if (count > 0) {
            throw new PersistenceException("任务编号已存在,请更换其他名称");
        }
        DataDistribute ndistribute = dataDistributeDao.save(distribute);
        ndistribute.setCreatetime(new Date());
        ndistribute.setSjtqzt(0);
        ndistribute.setTaskType("3");
        ndistribute.setUserId(Long.valueOf(user.getId()));
        // Unlike saveApply and startApply, which store the user's alias name, this method stores
        // the login username.
        ndistribute.setUsername(user.getUsername());
        long taskId = ndistribute.getId();

        List<DataDistributeParam> distributeParams = JSONArray.parseArray(paramsJson, DataDistributeParam.class);
        for (DataDistributeParam distributeParam : distributeParams) {
            distributeParam.setTaskId(taskId);
        }
        dataDistributeParamDao.saveAll(distributeParams);

        DataDistributeSetting setting = JSON.parseObject(settingJson, DataDistributeSetting.class);
        setting.setId(taskId);
        dataDistributeSettingDao.save(setting);
        // The label is set before the extraction job is created, and the final save persists it
        // together with sjtqzt 2.
        ndistribute.setSjlx("数据提取");
        if (ObjectUtil.isNotNull(ndistribute.getSjtqmodel()) && "yzfx".equals(ndistribute.getSjtqmodel())) {
            createYzfxTask(ndistribute, distributeParams, setting);
        } else {
            createAtlasTask(ndistribute, distributeParams, setting);
        }
        ndistribute.setSjtqzt(2);
        dataDistributeDao.save(ndistribute);
    }

    /**
     * 统计前5周每周的任务数量
     */
    public List<Map<String, Object>> dataCenterOverview(String type) {
        // Each map from getWeekDate must carry "begin" and "end" values convertible to Date; the
        // four counts are added to those same maps as strings.
        List<Map<String, Object>> dateMap = getWeekDate();
        if (dateMap != null && dateMap.size() > 0) {
            for (int i = 0; i < dateMap.size(); i++) {
                Date begin = Convert.toDate(dateMap.get(i).get("begin"));
                Date end = Convert.toDate(dateMap.get(i).get("end"));
                // One day (24 × 60 × 60 × 1000 = 86,400,000 ms) is added to the end bound so the
                // week's last day is included: an end at 00:00 of day D gives an upper bound of
                // 00:00 of day D+1.
                long count = dataDistributeDao.count(new QuerySpecification("Q_createtime_D_GE=" + begin.getTime()
                        + ";Q_createtime_D_LE=" + (end.getTime() + 24 * 60 * 60 * 1000) + ";Q_taskType_S_EQ = " + type));
                dateMap.get(i).put("count", String.valueOf(count));
                // processCount covers every state except 0, successCount covers state 2 and
                // failCount covers state 3, all within the same week and task type.
                long processCount = dataDistributeDao.count(new QuerySpecification("Q_createtime_D_GE=" + begin.getTime()
                        + ";Q_createtime_D_LE=" + (end.getTime() + 24 * 60 * 60 * 1000) + ";Q_state_N_NE=0;Q_taskType_S_EQ =" + type));
                dateMap.get(i).put("processCount", String.valueOf(processCount));
                long successCount = dataDistributeDao.count(new QuerySpecification("Q_createtime_D_GE=" + begin.getTime()
                        + ";Q_createtime_D_LE=" + (end.getTime() + 24 * 60 * 60 * 1000) + ";Q_state_N_EQ=2;Q_taskType_S_EQ =" + type));
                dateMap.get(i).put("successCount", String.valueOf(successCount));
                long failCount = dataDistributeDao.count(new QuerySpecification("Q_createtime_D_GE=" + begin.getTime()
                        + ";Q_createtime_D_LE=" + (end.getTime() + 24 * 60 * 60 * 1000) + ";Q_state_N_EQ=3;Q_taskType_S_EQ =" + type));
                dateMap.get(i).put("failCount", String.valueOf(failCount));
            }
            return dateMap;
        } else {
            // A null or empty week list yields a new empty list rather than null.
            return new ArrayList<>();
        }
    }

    public void startApply(String taskJson, String paramsJson, String settingJson, SysUser user,
                           Boolean isSendMessage) throws Exception {
        DataDistribute distribute = JSON.parseObject(taskJson, DataDistribute.class);
        // Type 1 applications are only stored here with their parameters and setting; no
        // extraction job is created until distributeCheck approves them.
        long count = dataDistributeDao.count(new QuerySpecification("Q_name_S_EQ=" + distribute.getName() + ";Q_taskType_S_EQ=1"));
        if (count > 0) {
            throw new PersistenceException("任务编号已存在,请更换其他名称");
        }
        DataDistribute ndistribute = dataDistributeDao.save(distribute);
        ndistribute.setCreatetime(new Date());
        ndistribute.setSjtqzt(0);
        ndistribute.setUserId(Long.valueOf(user.getId()));
        ndistribute.setUsername(user.getAlisname());
        long taskId = ndistribute.getId();

        List<DataDistributeParam> distributeParams = JSONArray.parseArray(paramsJson, DataDistributeParam.class);
        for (DataDistributeParam distributeParam : distributeParams) {
            distributeParam.setTaskId(taskId);
        }
        dataDistributeParamDao.saveAll(distributeParams);

        DataDistributeSetting setting = JSON.parseObject(settingJson, DataDistributeSetting.class);
        setting.setId(taskId);
        dataDistributeSettingDao.save(setting);
        dataDistributeDao.save(ndistribute);
    }

    public void distributeCheck(long taskId, String checkData, SysUser user) throws Exception {
        // A check is applied only to an existing task; an unknown id throws before anything is
        // written.
        DataDistributeCheck distributeCheck = JSON.parseObject(checkData, DataDistributeCheck.class);
        DataDistribute dataDistribute = dataDistributeDao.findById(taskId).orElse(null);
        if (dataDistribute == null || Objects.isNull(dataDistribute)) {
            throw new PersistenceException("审批的案件不存在，请确认");
        }
        // isPass 1 sets state 1 and sjtqzt 0 for the job created below. Any other value sets state
        // 2, sjtqzt 3 and the end time, and no job is created.
        if (distributeCheck.getIsPass() == 1) {
            dataDistribute.setState(1);
            dataDistribute.setSjtqzt(0);
        } else {
            dataDistribute.setState(2);
            dataDistribute.setSjtqzt(3);
            dataDistribute.setEndTime(new Date());
        }
        dataDistribute.setSjtqdw(distributeCheck.getSjtgdw());
        dataDistribute.setIsOnline(distributeCheck.getIsOnline());
        dataDistributeDao.save(dataDistribute);

        // The check record is tied to the task and stamped with the reviewer's username, id and
        // the current time before it is saved.
        distributeCheck.setTaskId(taskId);
        distributeCheck.setCheckPerson(user.getUsername());
        distributeCheck.setCheckPersonId(user.getId());
        distributeCheck.setCheckData(new Date());
        dataDistributeCheckDao.save(distributeCheck);
        if (distributeCheck.getIsPass() == 1) {
            if (distributeCheck.getIsOnline() == 1) {
                dataDistribute.setSjlx("线上申请");
            } else {
                dataDistribute.setSjlx("线下申请");
            }
            // On approval, the parameters and setting saved by startApply are reloaded by task id.
            // Labelling, job creation and sjtqzt 2 then follow the same path as saveApply.
            List<DataDistributeParam> distributeParams =
                    dataDistributeParamDao.findAll(new QuerySpecification("Q_taskId_N_EQ=" + taskId));
            DataDistributeSetting dataDistributeSetting = dataDistributeSettingDao.findById(taskId).orElse(null);
            if (ObjectUtil.isNotNull(dataDistribute.getSjtqmodel()) && "yzfx".equals(dataDistribute.getSjtqmodel())) {
                createYzfxTask(dataDistribute, distributeParams, dataDistributeSetting);
            } else {
                createAtlasTask(dataDistribute, distributeParams, dataDistributeSetting);
            }
            dataDistribute.setSjtqzt(2);
            dataDistributeDao.save(dataDistribute);
        }
    }

    public void saveMyData(long taskId, String checkData, SysUser user) {
        DataDistributeCheck distributeCheck =
                JSON.parseObject(checkData, DataDistributeCheck.class);
        DataDistribute dataDistribute = dataDistributeDao.findById(taskId).orElse(null);
        if (dataDistribute == null || Objects.isNull(dataDistribute)) {
            throw new PersistenceException("审批的案件不存在，请确认");
        }
        // Type 1 tasks have one check record, which receives the receipt fields and makes the task
        // complete (sjxzzt 1, state 4). Type 2 tasks track each recipient separately.
        if ("1".equals(dataDistribute.getTaskType())) {
            DataDistributeCheck ndistributeCheck =
                    dataDistributeCheckDao.findOne(new QuerySpecification<>("Q_taskId_N_EQ=" + taskId)).orElse(null);
            ndistributeCheck.setSjkbr(distributeCheck.getSjkbr());
            ndistributeCheck.setKbrdh(distributeCheck.getKbrdh());
            ndistributeCheck.setKbrdwdz(distributeCheck.getKbrdwdz());
            ndistributeCheck.setKbrq(distributeCheck.getKbrq());
            ndistributeCheck.setSfykb(distributeCheck.getSfykb());

            dataDistribute.setSjxzzt(1);
            dataDistribute.setEndTime(new Date());// 完成时间置为当前时间
            dataDistribute.setState(4);
            dataDistributeCheckDao.save(ndistributeCheck);
        } else if ("2".equals(dataDistribute.getTaskType())) {
            // Only the calling user's recipient row is updated; a user who is not a recipient
            // changes nothing here but still reaches the completion check below.
            String filterParam = "Q_taskId_N_EQ=" + taskId + ";Q_userId_N_EQ=" + user.getId();
            DataDistributeUser distributeUser =
                    dataDistributeUserDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
            if (!ObjectUtils.isEmpty(distributeUser)) {
                distributeUser.setSjkbr(distributeCheck.getSjkbr());
                distributeUser.setKbrdh(distributeCheck.getKbrdh());
                distributeUser.setKbrdwdz(distributeCheck.getKbrdwdz());
                distributeUser.setKbrq(distributeCheck.getKbrq());
                distributeUser.setSfykb(distributeCheck.getSfykb());
                distributeUser.setIsReceive("1");
                distributeUser.setReceiveDate(new Date());
                dataDistributeUserDao.save(distributeUser);
            }

            // The task is marked complete, with state 4 and an end time, once no recipient row
            // still has isReceive "0"; with three recipients that happens on the third receipt.
            filterParam = "Q_taskId_N_EQ=" + taskId + ";Q_isReceive_S_EQ=0";
            long count = dataDistributeUserDao.count(new QuerySpecification(filterParam));
            if (count == 0L) { // 说明都收取完毕，置位完成
                dataDistribute.setEndTime(new Date());// 完成时间置为当前时间
                dataDistribute.setState(4);
            }
        }

        // 设置处置和处置时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Receivers and receipt times are kept as parallel comma-separated lists: if the users
        // list holds "u1", a receipt by u2 gives "u1,u2" and appends the current yyyy-MM-dd
        // HH:mm:ss time at the same position in the times list.
        String users = dataDistribute.getSjxzusers();
        String dates = dataDistribute.getSjxzsjs();
        if (!ObjectUtil.isEmpty(users)) { // 说明以前不为空 ，则设置用逗号分隔
            dataDistribute.setSjxzusers(users + "," + user.getUsername());
            dataDistribute.setSjxzsjs(dates + "," + simpleDateFormat.format(new Date()));
        } else {
            dataDistribute.setSjxzusers(user.getUsername());
            dataDistribute.setSjxzsjs(simpleDateFormat.format(new Date()));
        }
        dataDistributeDao.save(dataDistribute);
    }

    /**
     * 标记任务状态
     *
     * @param id    任务ID
     * @param state 状态
     */
    public void markState(Long id, Integer state) {
        DataDistribute distribute = dataDistributeDao.findById(id).orElse(null);
        // Only sjtqzt and the end time are changed; the state field keeps its value.
        distribute.setSjtqzt(state);
        distribute.setEndTime(new Date());
        dataDistributeDao.save(distribute);
    }

    public String readExentFile(File file) {

        return "polygon ((106.10870361328125 38.557891845703125,106.09222412109375 38.247528076171875,106.2542724609375 38" +
                ".206329345703125,106.67999267578125 38.288726806640625,106.512451171875 38.568878173828125,106.10870361328125 38.557891845703125))";
    }

    /**
     * 启动一个图集任务
     *
     * @param taskId
     */
    public void startTask(Long taskId) {
        DataDistribute distribute = dataDistributeDao.findById(taskId).orElse(null);
        // The start time is recorded only if the task's state is 1 after the atlas service has
        // been asked to start it.
        altasService.startTask(distribute);
        if (distribute.getState() == 1) {
            distribute.setStartTime(new Date());
            dataDistributeDao.save(distribute);
        }
    }

    /**
     * 停止一个图集任务
     *
     * @param taskId
     */
    public void stopTask(Long taskId) {
        DataDistribute distribute = dataDistributeDao.findById(taskId).orElse(null);
        altasService.stopTask(distribute);
        // The task is saved again only when its state is 0 after the stop request.
        if (distribute.getState() == 0) {
            dataDistributeDao.save(distribute);
        }
    }

    /**
     * 查询图集任务文件路径
     *
     * @param taskId
     */
    public String queryTaskFilePath(Long taskId) {
        DataDistribute distribute = dataDistributeDao.findById(taskId).orElse(null);
        // The path is resolved by the atlas service from the task; deleteOne uses the same call to
        // locate the files it removes.
        return altasService.queryTaskFilePath(distribute);
    }

    /**
     * 查询图集任务文件的SMB路径
     *
     * @param taskId
     */
    public String queryTaskFilePathBySmb(Long taskId) {
        DataDistribute distribute = dataDistributeDao.findById(taskId).orElse(null);
        return altasService.queryTaskFilePathBySmb(distribute);
    }

    public void updateUserConfirmState(Long taskId, String state) {
        // Every recipient row of the task gets the same confirm value, saved one row at a time.
        List<DataDistributeUser> distributeUsers =
                dataDistributeUserDao.findAll(new QuerySpecification("Q_taskId_N_EQ=" + taskId));
        for (DataDistributeUser dataDistributeUser : distributeUsers) {
            dataDistributeUser.setIsConfirm(state);
            dataDistributeUserDao.save(dataDistributeUser);
        }
    }

    /**
     * 查询空间分析任务
     *
     * @param Ids 任务id
     * @return 任务信息集合
     */
    public List<HashMap<String, Object>> queryYzfxTaskByIds(String[] Ids) throws Exception {
        List<HashMap<String, Object>> mapList = new ArrayList<>();
        // With null or empty ids the engine is not called, and an empty list is returned.
        if (Ids != null && Ids.length > 0) {
            String ApplicationGUID =
                    analysisEngineService.getApplicationGUID();
            String queryJobLogsByjobIds =
                    analysisEngineService.queryJobLogsByIds();
            String AnalysisID =
                    "";
            // The request is sent as form fields, with an empty AnalysisID and the id array under
            // jobIds.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ApplicationGUID", ApplicationGUID);
            hashMap.put("AnalysisID", AnalysisID);
            hashMap.put("jobIds", Ids);
            // 调用空间分析接口
            String result = HttpUtil.post(queryJobLogsByjobIds, hashMap);
            JSONObject object = JSONObject.parseObject(result);
            String message = object.getString("Message");
            // A Message other than "success" throws. Otherwise each result with a jobId becomes
            // one map, and results without a jobId are dropped.
            if (!ObjectUtil.isNull(message) && "success".equals(message)) {
                JSONArray jsonArray = object.getJSONArray("Results");
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject arrayJSONObject = jsonArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<>();
                        if (!ObjectUtils.isEmpty(arrayJSONObject.getString("jobId"))) {
                            map.put("ID", arrayJSONObject.getString("jobId"));
                            // handleCode 200 maps to Finished and succeeded, while 500 or a
                            // missing code maps to Finished and failed. Any other code maps to
                            // Running, with no IsSucceed entry.
                            Integer stateCode = arrayJSONObject.getInteger("handleCode");
                            if (ObjectUtil.isNull(stateCode)) {
                                map.put("State", "Finished");
                                map.put("IsSucceed", false);
                            } else {
                                if (stateCode == 200) {
                                    map.put("State", "Finished");
                                    map.put("IsSucceed", true);
                                } else if (stateCode == 500) {
                                    map.put("State", "Finished");
                                    map.put("IsSucceed", false);
                                } else {
                                    map.put("State", "Running");
                                }
                            }
                            // handleTime is copied through as EndTime in whatever form the engine
                            // returned it.
                            map.put("EndTime", arrayJSONObject.get("handleTime"));
                            mapList.add(map);
                        }
                    }
                }
                return mapList;
            } else {
                logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
                throw new IllegalAccessException("接口调用失败，请联系管理员!");
            }
        }
        return mapList;
    }

    public void updateUserReceiveState(Long taskId, String state, SysUser user) {
        // Looks up the calling user's recipient row for the task and changes nothing if none
        // exists; unlike saveMyData, no task completion check follows.
        String filterParam = "Q_taskId_N_EQ=" + taskId + ";Q_userId_N_EQ=" + user.getId();
        DataDistributeUser distributeUser =
                dataDistributeUserDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        if (!ObjectUtils.isEmpty(distributeUser)) {
            distributeUser.setIsReceive(state);
            distributeUser.setReceiveDate(new Date());
            dataDistributeUserDao.save(distributeUser);
        }
    }

    public List<Map<String, Object>> getWeekDate() {
        // Delegates to DateUtils for five weekly begin/end ranges that dataCenterOverview counts
        // tasks against.
        return DateUtils.getWeekDate(5);
    }

}
