/*
 * Creates, runs, tracks, reports, deletes and exports analysis tasks built from two uploads: a txt
 * range file and a zipped shapefile. createTask validates the smart_ydsphlpd parameters, has the
 * geoserver3 upload endpoint parse the txt into blocks, checks that the zip holds exactly one
 * matching shp layer, stores both files in a per-task directory and saves a task row and a
 * task-data row that share one UUID. startTask submits each task's blocks to IYZFXService
 * asynchronously, with a shapefile URL pointing back at the stored zip, and records the returned
 * UniqueTaskID. pageTask refreshes running tasks from geoserver3 task records, and taskDetail
 * works only at status 200, building per-block results once and caching them as JSON. deleteTask
 * removes the files and both rows, and txt2Shp streams every task's blocks back as shapefiles.
 */
package com.garralin.ns.smart.ydsphlpd.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamGroupDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.file.FileDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.obstorage.IObjectStorage;
import com.garralin.ns.geoserver3.dto.SpatialBlock;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.WktExportDTO;
import com.garralin.ns.geoserver3.dto.file2wkt.FileDataDTO;
import com.garralin.ns.geoserver3.dto.file2wkt.XmBlockDTO;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.smart.ydsphlpd.dto.TbYdsphTaskFilterDTO;
import com.garralin.ns.smart.ydsphlpd.dto.YdsphlpdConfigDTO;
import com.garralin.ns.smart.ydsphlpd.dto.YdsphlpdTaskDetailDTO;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTaskData;
import com.garralin.ns.smart.ydsphlpd.mapper.TbYdsphlpdTaskMapper;
import com.garralin.ns.smart.ydsphlpd.service.TbYdsphlpdTaskService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TbYdsphlpdTaskServiceImpl extends ServiceImpl<TbYdsphlpdTaskMapper, TbYdsphlpdTask> implements TbYdsphlpdTaskService {
    /**
     * Service name handed to yzfxService.analysis when a task is started.
     */
    private final String YZFXCustomDatasourceServiceName="custom-datasource";
    /**
     * Key of the system parameter group read by queryConfig; each of the five constants below is a
     * parameter key within that group and maps to one YdsphlpdConfigDTO setter.
     */
    private final String Smart_Ydspldpd_Key = "smart_ydsphlpd";
    private final String UplaodDsKey="uplaodDsKey";
    private final String UploadRelativePath="uploadRelativePath";
    private final String DownloadUrlPrefix="downloadUrlPrefix";
    private final String ZipShpLayerName="zipShpLayerName";
    private final String TxtReadType="txtReadType";

    /**
     * Suffix added to the txt base name to form the task name. A txt named "range.txt" gives
     * "range" followed by fourteen digits running from year to second, so two uploads of the same
     * file name within one second get the same name.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");


    @Autowired
    private DataSourceManager dataSourceManager;
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;
    @Autowired
    private IYZFXService yzfxService;
    /**
     * Task-data rows use the same id as their task row, so every lookup here goes by the task id.
     */
    @Autowired
    private TbYdsphlpdTaskDataServiceImpl tbYdsphlpdTaskDataService;
    @Autowired
    private FileStorageService fileStorageService;
    @Autowired
    private ITokenService tokenService;
    @Autowired
    private SysParamsService sysParamsService;

    /**
     * The steps run in order so that every check (configuration, txt parse, zip content, duplicate
     * name) passes before anything is written to file storage or the database.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public TbYdsphlpdTask createTask(MultipartFile txt, MultipartFile shp) throws Exception {
        //1）检查系统参数设置 及 上传文件数据源
        YdsphlpdConfigDTO ydsphlpdConfig = this.checkConfig();
        //2）检查并读取txt项目范围文件
        FileDataDTO fileDataDTO = this.checkTxt(ydsphlpdConfig,txt);
        //3）检查 shp所有权zip包，读取zip包中的shp数据
        String shpLayerName = this.checkShp(ydsphlpdConfig,shp);
        //4）存储文件，先创建上传目录（任务名称），再保存文件
        LocalDateTime localDateTime = LocalDateTime.now();
        // Strips the extension, so the task name and the upload directory carry no ".txt".
        String txtNameWithoutExt = FileUtil.mainName(txt.getOriginalFilename());
        String taskName = txtNameWithoutExt+localDateTime.format(formatter);
        // The name doubles as the upload directory name, so a second task with the same name would
        // share and overwrite that directory; the insert is refused instead.
        TbYdsphlpdTask exist = this.getOne(Wrappers.<TbYdsphlpdTask>lambdaQuery()
                .eq(TbYdsphlpdTask::getName, taskName));
        if(exist!=null){
            throw new RuntimeException(String.format("任务【%s】已经存在，不允许重复提交",taskName));
        }
        // One id is used for both the task row and its task-data row.
        String taskId = UUID.randomUUID().toString();
        String uploadPath= this.getUploadPath(ydsphlpdConfig);
        // Creates a directory named after the task under the configured upload path; its full path
        // is the upload target, and saveTask stores its relative path.
        FileDTO uploadDirFileDTO = fileStorageService.createDirectory(ydsphlpdConfig.getUplaodDsKey(),
                uploadPath,taskName);
        //保存txt文件
        fileStorageService.uploadFile(txt,ydsphlpdConfig.getUplaodDsKey(),
                uploadDirFileDTO.getFullPath(),true);
        //保存shp文件
        fileStorageService.uploadFile(shp,ydsphlpdConfig.getUplaodDsKey(),
                uploadDirFileDTO.getFullPath(),true);
        //5）保存任务
        return this.saveTask(ydsphlpdConfig,taskId,taskName,localDateTime,uploadDirFileDTO,
                txt,fileDataDTO,shp,shpLayerName);
    }

    @Override
    public IPage<TbYdsphlpdTask> pageTask(TbYdsphTaskFilterDTO taskFilterDTO) throws Exception {
        // Every filter is optional; a null filter gives an unfiltered query with the library's
        // default page.
        LambdaQueryWrapper<TbYdsphlpdTask> wrapper = Wrappers.lambdaQuery(TbYdsphlpdTask.class);
        // A status of -9999 is the sentinel for "any status"; every other value is matched
        // exactly.
        if(taskFilterDTO!=null &&  taskFilterDTO.getStatus()!=-9999){
            wrapper.eq(TbYdsphlpdTask::getStatus,taskFilterDTO.getStatus());
        }
        if(taskFilterDTO!=null && taskFilterDTO.getStartTime()!=null){
            wrapper.ge(TbYdsphlpdTask::getCreateTime,taskFilterDTO.getStartTime());
        }
        if(taskFilterDTO!=null && taskFilterDTO.getEndTime()!=null){
            wrapper.le(TbYdsphlpdTask::getCreateTime,taskFilterDTO.getEndTime());
        }

        // Newest first, by creation time.
        wrapper.orderByDesc(TbYdsphlpdTask::getCreateTime);
        IPage<TbYdsphlpdTask> page = taskFilterDTO==null ? new Page() : new Page(taskFilterDTO.getPage(),taskFilterDTO.getSize());
        IPage<TbYdsphlpdTask> pageRecords = this.page(page,wrapper);

        // Running tasks are brought up to date with the analysis engine and saved before the page
        // is returned, so the caller sees current status, cost and results.
        this.updateTaskStatus(pageRecords.getRecords());
        this.queryUserName(pageRecords.getRecords());
        return pageRecords;
    }

    @Override
    public YdsphlpdTaskDetailDTO taskDetail(String taskId) throws Exception {
        //查询任务信息
        TbYdsphlpdTask task = this.getById(taskId);
        if(task==null){
            throw new RuntimeException("任务不存在");
        }
        // Only status 200 (finished) has results; any other status is refused.
        if(task.getStatus().intValue()!=200){
            throw new RuntimeException("任务未完成无法查询详情，请稍后重试");
        }
        this.queryUserName(new ArrayList<>(Arrays.asList(task)));
        TbYdsphlpdTaskData taskData = tbYdsphlpdTaskDataService.getById(taskId);
        YdsphlpdTaskDetailDTO taskDetailDTO = null;
        // Results are built from the engine on the first call and stored as JSON in the task data,
        // and later calls just parse that JSON. A task therefore reaches the engine only once for
        // its details.
        if(StringUtils.isEmpty(taskData.getResultDetail())){
            //查询计算结果
            taskDetailDTO = this.queryByGeoserver(task,taskData);
            //序列化保存结果
            taskData.setResultDetail(JSON.toJSONString(taskDetailDTO));
            tbYdsphlpdTaskDataService.saveOrUpdate(taskData);
        }else{
            //解析计算结果
            taskDetailDTO = JSON.parseObject(taskData.getResultDetail(), YdsphlpdTaskDetailDTO.class);
        }
        // The user name is set again on each call from the freshly looked-up task, not taken from
        // the cached JSON.
        taskDetailDTO.setUserName(task.getUserName());
        return taskDetailDTO;
    }

    /**
     * The configuration and the request token are read once and reused for every task in the
     * batch.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void startTask(List<String> taskIds) throws Exception {
        //1）获取配置
        YdsphlpdConfigDTO ydsphlpdConfig = this.checkConfig();
        //2）查询出token
        String token = MyRequestUtil.queryAccessTokenInHeader();
        //3）启动任务
        List<TbYdsphlpdTask> lstTasks = this.listByIds(taskIds);
        List<TbYdsphlpdTaskData> lstTaskData = tbYdsphlpdTaskDataService.listByIds(taskIds);
        // Indexes the task data by id so each task can be paired with its own blocks and file
        // paths.
        Map<String, TbYdsphlpdTaskData> mapTaskData = lstTaskData.stream().collect(Collectors.toMap(TbYdsphlpdTaskData::getId, p -> p));
        for(TbYdsphlpdTask task:lstTasks){
            // If a task has no data row, taskData is null here; the private startTask then fails
            // inside its try block and records status 500 for that task.
            TbYdsphlpdTaskData taskData = mapTaskData.get(task.getId());
            // The private startTask only changes fields on the task object; the batch update below
            // persists all of them together.
            this.startTask(ydsphlpdConfig,task,taskData,token);
        }
        this.updateBatchById(lstTasks);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteTask(List<String> taskIds) throws Exception {
        //1）获取配置
        YdsphlpdConfigDTO ydsphlpdConfig = this.checkConfig();
        // Opened to learn the storage's separator and type, which decide the exact path to delete.
        IFileStorage fileStorage = fileStorageService.openFileStorage(ydsphlpdConfig.getUplaodDsKey());
        try{
            //查询任务信息
            List<TbYdsphlpdTask> lstTasks = this.listByIds(taskIds);
            //实际路径
            String uploadPath= this.getUploadPath(ydsphlpdConfig);
            //删除上传文件
            String delPath = null;
            // Rebuilds each task's upload directory the same way createTask made it: upload path,
            // separator, task name. With upload path "/data/up", separator "/" and task name "a1"
            // this gives "/data/up/a1".
            for(TbYdsphlpdTask task:lstTasks){
                if(uploadPath.endsWith(fileStorage.getSeparator()) ){
                    delPath = uploadPath+task.getName();
                }else{
                    delPath = uploadPath+ fileStorage.getSeparator()+task.getName();
                }
                // Object storage addresses a folder as a prefix ending in the separator, so
                // "/data/up/a1" becomes "/data/up/a1/".
                if(fileStorage instanceof IObjectStorage){
                    delPath = delPath+ fileStorage.getSeparator();
                }
                fileStorageService.deleteFile(ydsphlpdConfig.getUplaodDsKey(),delPath,true);
            }
            fileStorage.close();
            //清理数据
            this.removeBatchByIds(taskIds);
            tbYdsphlpdTaskDataService.removeBatchByIds(taskIds);
        }finally {
            if(fileStorage!=null){
                fileStorage.close();
            }
        }
    }

    @Override
    public void txt2Shp(HttpServletResponse response, List<String> taskIds) throws Exception {
        // A fresh temporary directory collects every task's export; it is downloaded as a whole
        // and then deleted.
        String tempDirPath = this.getTempPath();
        try{
            List<TbYdsphlpdTask> lstTasks = this.listByIds(taskIds);
            // Tasks are indexed by id so each data row can find its task's name for the export
            // file name.
            Map<String, TbYdsphlpdTask> mapTasks = lstTasks.stream().collect(Collectors.toMap(TbYdsphlpdTask::getId, p -> p));
            List<TbYdsphlpdTaskData>  lstTaskData = tbYdsphlpdTaskDataService.listByIds(taskIds);
            WktExportDTO wktExportDTO=null;
            for(TbYdsphlpdTaskData taskData:lstTaskData){
                TbYdsphlpdTask task = mapTasks.get(taskData.getId());
                wktExportDTO = new WktExportDTO();
                wktExportDTO.setFileType(".shp");
                wktExportDTO.setFileName(task.getName().replace(".txt",""));
                // The stored blocks JSON (WKT, WKID, DK_ID, area) is what the engine turns into
                // shapefile geometry.
                wktExportDTO.setBlocks(JSON.parseArray(taskData.getBlocks(),WktExportDTO.BlockDTO.class));
                // Each task gets its own zip named after the task inside the shared temporary
                // directory.
                String destFilePath = tempDirPath+ File.separator+wktExportDTO.getFileName()+".zip";
                //查询地块图形，返回数据为zip
                String url = geoserver3ConfigService.getUrl();
                String serverUrl = url+"/rest/analysis/wktExport";
                String paramMapStr = JSON.toJSONString(wktExportDTO);
                // The WktExportDTO is posted as a JSON body and the raw response body, a zip, is
                // written straight to disk.
                HttpResponse httpResponse = HttpRequest.post(serverUrl).body(paramMapStr).execute();
                httpResponse.writeBody(destFilePath);
                //解压zip文件到临时文件夹
                ZipUtil.unzip(destFilePath);
                //删除zip文件
                FileUtil.del(destFilePath);
            }
            // Sends the whole temporary directory, holding one folder per task, to the client.
            UpAndDownloadUtil.dowmloadDirectory(response,tempDirPath);
        }finally {
            // Runs whether or not the export succeeded, so no temporary files are left behind.
            FileUtils.deleteQuietly(new File(tempDirPath));
        }
    }

    /**
     * 检查配置
     * @return
     * @throws Exception
     */
    private YdsphlpdConfigDTO checkConfig() throws Exception {
        //1）检查系统参数设置
        YdsphlpdConfigDTO ydsphlpdConfig = this.queryConfig();
        // The upload datasource key, download URL prefix and shp layer name are required;
        // uploadRelativePath and txtReadType may be empty.
        if(StringUtils.isEmpty(ydsphlpdConfig.getUplaodDsKey())){
            throw new RuntimeException("未配置上传文件数据源key！");
        }
        if(StringUtils.isEmpty(ydsphlpdConfig.getDownloadUrlPrefix())){
            throw new RuntimeException("未配置下载地址！");
        }
        if(StringUtils.isEmpty(ydsphlpdConfig.getZipShpLayerName())){
            throw new RuntimeException("未配置压缩包里要分析的shp图层名！");
        }
        //2）检查上传文件数据源的可用性
        IFileStorage fileStorage  =null;
        // The storage is opened only to prove the datasource key works, and it is closed in
        // finally.
        try{
            fileStorage = fileStorageService.openFileStorage(ydsphlpdConfig.getUplaodDsKey());
            if(fileStorage==null){
                throw new RuntimeException("文件库打开失败");
            }
        }catch(Throwable e){
            e.printStackTrace();
            throw new RuntimeException("文件库打开异常："+e.getMessage());
        }finally {
            if(fileStorage!=null){
                fileStorage.close();
            }
        }
        return ydsphlpdConfig;
    }

    /**
     * 读取智慧自然资源系统参数配置
     * @return
     */
    private YdsphlpdConfigDTO queryConfig() {
        SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail(Smart_Ydspldpd_Key);
        // A missing group or a group with no parameter list stops every operation that needs
        // configuration.
        if(sysParamGroupDTO==null || sysParamGroupDTO.getParams()==null){
            throw new RuntimeException(String.format("未配置系统参数【%s】",Smart_Ydspldpd_Key));
        }else{
            YdsphlpdConfigDTO ydsphlpdConfigDTO = new YdsphlpdConfigDTO();
            // Keys not listed here are ignored; if a key appears more than once, the last value
            // wins.
            for(SysParamDTO sysParamDTO:sysParamGroupDTO.getParams()){
                if(UplaodDsKey.equals(sysParamDTO.getKey())){
                    ydsphlpdConfigDTO.setUplaodDsKey(sysParamDTO.getValue());
                }else if (UploadRelativePath.equals(sysParamDTO.getKey())){
                    ydsphlpdConfigDTO.setUploadRelativePath(sysParamDTO.getValue());
                }else if(DownloadUrlPrefix.equals(sysParamDTO.getKey())){
                    ydsphlpdConfigDTO.setDownloadUrlPrefix(sysParamDTO.getValue());
                }else if(ZipShpLayerName.equals(sysParamDTO.getKey())){
                    ydsphlpdConfigDTO.setZipShpLayerName(sysParamDTO.getValue());
                }else if(TxtReadType.equals(sysParamDTO.getKey())){
                    ydsphlpdConfigDTO.setTxtReadType(sysParamDTO.getValue());
                }
            }
            return ydsphlpdConfigDTO;
        }
    }

    /**
     * 检查txt项目范围文件
     * @param ydsphlpdConfig
     * @param txt
     * @return
     */
    private FileDataDTO checkTxt(YdsphlpdConfigDTO ydsphlpdConfig,MultipartFile txt) throws Exception {
        // The extension check is case-sensitive, so a name ending in ".TXT" is rejected.
        if(!txt.getOriginalFilename().endsWith(".txt")){
            throw new RuntimeException("项目范围文件只支持txt格式！");
        }
        // Each call writes into its own randomly named directory, so uploads with the same file
        // name cannot clash.
        String tempDirPath = this.getTempPath();
        File tempDirFile = new File(tempDirPath);
        try{
            //保存文件
            String tempFilePath = tempDirPath+File.separator+FileUtil.getName(txt.getOriginalFilename());
            FileUtil.writeBytes(txt.getBytes(),tempFilePath);
            //读取文件
            File fileDatas[] = new File[]{new File(tempFilePath)};
            String url = geoserver3ConfigService.getUrl();
            String serverUrl = url+"/rest/analysis/upload";
            HashMap<String, Object> paramMap = new HashMap<>();
            // Passing a File array in the form map makes Hutool send a multipart upload; readType
            // comes from the optional txtReadType parameter and may be null.
            paramMap.put("fileData",fileDatas);
            paramMap.put("readType",ydsphlpdConfig.getTxtReadType());
            String resultStr = HttpUtil.post(serverUrl, paramMap);
            JSONObject txtResult = JSON.parseObject(resultStr);
            FileDataDTO fileDataDTO = txtResult.toJavaObject(FileDataDTO.class);
            // The parse counts as successful only if it yields at least one block.
            if(fileDataDTO==null || fileDataDTO.getXmxx()==null
                    || fileDataDTO.getXmxx().getBlocks() ==null || fileDataDTO.getXmxx().getBlocks().size()==0){
                throw new RuntimeException("项目范围文件解析失败："+txtResult.toString());
            }
            // The extent must lie within geographic degrees: an xmin of -181 or a ymax of 91 is
            // rejected, so projected coordinates in the txt are refused here.
            if(fileDataDTO.getXmin()<-180 ||fileDataDTO.getXmax()>180
                || fileDataDTO.getYmin()<-90 || fileDataDTO.getYmax()>90){
                throw new RuntimeException("项目范围不在合理范围内，经度（-180~180），纬度（-90~90）"+txtResult.toString());
            }
            return fileDataDTO;
        }finally {
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    /**
     * 所有权数据shp必须是zip封装格式
     * @param ydsphlpdConfig
     * @param shp
     * @throws Exception
     */
    private String checkShp(YdsphlpdConfigDTO ydsphlpdConfig,MultipartFile shp) throws Exception {
        // The extension check is case-sensitive, as in checkTxt.
        if(!shp.getOriginalFilename().endsWith(".zip")){
            throw new RuntimeException("所有权数据只支持zip格式！");
        }

        String tempDirPath = this.getTempPath();
        File tempDirFile = new File(tempDirPath);
        try{
            String tempFilePath = tempDirPath+File.separator+FileUtil.getName(shp.getOriginalFilename());
            FileUtil.writeBytes(shp.getBytes(),tempFilePath);
            //解zip包
            File unZipDir = ZipUtil.unzip(tempFilePath);
            //检查压缩包中是否包含 shp图层 ZipShpLayerName
            List<File> matchedFiles = FileUtil.loopFiles(unZipDir.getAbsolutePath(),
                    file ->  file.getName().endsWith(ydsphlpdConfig.getZipShpLayerName()+".shp")
            );
            if(matchedFiles==null || matchedFiles.size()==0){
                throw new RuntimeException(String.format("压缩包中未查找到包含【%s】的shp图层！",
                        ydsphlpdConfig.getZipShpLayerName()));
            }
            // More than one match is rejected, so the layer the analysis later reads is
            // unambiguous.
            if(matchedFiles.size()>1){
                throw new RuntimeException(String.format("压缩包中查找到多个包含【%s】的shp图层！",
                        ydsphlpdConfig.getZipShpLayerName()));
            }
            // Returns the real file's base name, which may carry a prefix before the configured
            // name; startTask uses it as the layer inside the zip.
            String shpLayerName = FileUtil.mainName(matchedFiles.get(0).getAbsoluteFile());
            return shpLayerName;
        }finally {
            FileUtils.deleteQuietly(tempDirFile);
        }

    }

    /**
     * 保存任务
     * @param ydsphlpdConfig
     * @param taskId
     * @param taskName
     * @param localDateTime
     * @param uploadDirFileDTO
     * @param txt
     * @param txtDataDTO
     * @param shp
     * @param shpLayerName
     * @return
     * @throws Exception
     */
    private TbYdsphlpdTask saveTask(YdsphlpdConfigDTO ydsphlpdConfig,String taskId,String taskName,
                                    LocalDateTime localDateTime,FileDTO uploadDirFileDTO,MultipartFile txt,FileDataDTO txtDataDTO,
                                    MultipartFile shp,String shpLayerName) throws Exception {
        // The storage is opened only for its path separator and is closed in finally.
        IFileStorage fileStorage = fileStorageService.openFileStorage(ydsphlpdConfig.getUplaodDsKey());
        try {
            //1.1）保存任务信息
            TbYdsphlpdTask task = new TbYdsphlpdTask();
            task.setId(taskId);
            task.setUserId(this.getUserId());
            task.setName(taskName);
            // Converts the creation moment using the server's default time zone.
            task.setCreateTime(Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant()));
            // Status 0 means created but not started; startTask moves it to -1 or 500.
            task.setStatus(0);
            //1.2）保存任务数据
            TbYdsphlpdTaskData taskData = new TbYdsphlpdTaskData();
            taskData.setId(taskId);
            taskData.setDsKey(ydsphlpdConfig.getUplaodDsKey());
            //相对路径
            String taskPath = uploadDirFileDTO.getRelativePath();
            //确保路径以分隔符结尾
            if(!taskPath.endsWith(fileStorage.getSeparator())){
                // Ensures a trailing separator, so the relative path "up/a1" with separator "/"
                // gives the txt path "up/a1/range.txt".
                taskPath = taskPath+fileStorage.getSeparator();
            }
            taskData.setTxtPath(taskPath+txt.getOriginalFilename());
            taskData.setShpPath(taskPath+shp.getOriginalFilename());
            //shp名称
            taskData.setShpLayerName(shpLayerName);

            //txt数据填充到SpatialBlock[]
            taskData.setXmin(txtDataDTO.getXmin());
            taskData.setXmax(txtDataDTO.getXmax());
            taskData.setYmin(txtDataDTO.getYmin());
            taskData.setYmax(txtDataDTO.getYmax());
            List<SpatialBlock> lstBlocks = new ArrayList<>();
            // Blocks get DK_IDs made from a fixed prefix and a 1-based counter, so the third
            // block's id ends in "3". These ids key the area results here and the per-block
            // results in queryByGeoserver.
            int i=1;
            for(XmBlockDTO xmBlockDTO:txtDataDTO.getXmxx().getBlocks()){
                SpatialBlock block = new SpatialBlock();
                block.setDK_ID("地块"+i);
                block.setWKT(xmBlockDTO.getWkt());
                // WKID is stored as a string; queryByGeoserver parses it back to an int.
                block.setWKID(String.valueOf(xmBlockDTO.getWkid()));
                lstBlocks.add(block);
                i++;
            }
            //计算面积
            double totalArea = this.caculateArea(lstBlocks);
            taskData.setBlocks(JSON.toJSONString(lstBlocks));
            task.setDkzmj(totalArea);
            //保存
            this.saveOrUpdate(task);
            tbYdsphlpdTaskDataService.saveOrUpdate(taskData);

            return task;
        }finally {
            if(fileStorage!=null){
                fileStorage.close();
            }
        }
    }

    /**
     * Creates a randomly named directory under the process's working directory; every caller
     * deletes it in a finally block.
     */
    private String getTempPath() {
        //临时目录
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath+File.separator+UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        return tempDirPath;
    }

    /**
     * 查询当前用户id
     * @return
     */
    private String getUserId() throws Exception {
        // Records who created the task; queryUserName later turns this id into a user name.
        String userId = tokenService.queryCurrentSysUserId();
        return userId;
    }

    /**
     * Builds the folder that holds all task directories: the datasource URL, plus the optional
     * relative path converted to the storage's separator.
     */
    private String getUploadPath(YdsphlpdConfigDTO ydsphlpdConfig) throws Exception {
        IFileStorage fileStorage = fileStorageService.openFileStorage(ydsphlpdConfig.getUplaodDsKey());
        try{
            DataSourceDTO dataSourceDTO = dataSourceManager.getDataSourceDetail(ydsphlpdConfig.getUplaodDsKey());
            String uploadPath = null;
            uploadPath = dataSourceDTO.getUrl();

            //上传目录相对路径
            if(!StringUtils.isEmpty(ydsphlpdConfig.getUploadRelativePath())){
                //相对路径统一为 文件服务分割符
                String relativePath = ydsphlpdConfig.getUploadRelativePath().trim().replace("/",fileStorage.getSeparator())
                        .replace("\\",fileStorage.getSeparator());
                // A relative path that is only a separator adds nothing and is skipped.
                if(!StringUtils.isEmpty(relativePath) && !fileStorage.getSeparator().equalsIgnoreCase(relativePath)){
                    if(relativePath.startsWith(fileStorage.getSeparator())){
                        uploadPath = uploadPath+ relativePath;
                    }else{
                        uploadPath = uploadPath+fileStorage.getSeparator()+
                                relativePath;
                    }
                    // Object-storage folders need a trailing separator; this is added only when a
                    // relative path was applied.
                    if(fileStorage instanceof IObjectStorage){
                        //对象存储的文件夹路径尾部需加分隔符
                        if(!uploadPath.endsWith(fileStorage.getSeparator())){
                            uploadPath = uploadPath+fileStorage.getSeparator();
                        }
                    }
                }
            }
            return uploadPath;
        }finally {
            if(fileStorage!=null){
                fileStorage.close();
            }
        }
    }

    private void queryUserName(List<TbYdsphlpdTask> lstTasks) throws Exception {
        // The request's token is passed to each user lookup.
        String token = MyRequestUtil.queryAccessTokenInHeader();
        // Each distinct user id is looked up once, however many tasks share it.
        List<String> lstUserIds = lstTasks.stream().map(p -> p.getUserId()).distinct().collect(Collectors.toList());
        Map<String, SysUserDTO> mapUsers = new HashMap<>();
        for(String userId:lstUserIds){
            if(StringUtils.isEmpty(userId))continue;
            SysUserDTO sysUserDTO = tokenService.querySysUserByUserId(token,userId);
            if(sysUserDTO==null) continue;
            mapUsers.put(userId,sysUserDTO);
        }
        for(TbYdsphlpdTask task:lstTasks){
            // A task without a user id, or whose user was not found, keeps an empty user name.
            if(StringUtils.isEmpty(task.getUserId()) || !mapUsers.containsKey(task.getUserId()))continue;
            task.setUserName(mapUsers.get(task.getUserId()).getUsername());
        }
    }

    /**
     * 更新任务状态
     * @param lstTasks
     */
    private void updateTaskStatus(List<TbYdsphlpdTask> lstTasks) {
        // Only tasks in status -1 are polled; the engine's own task ids are stored in uniqueTaskId
        // by startTask.
        if(lstTasks== null || lstTasks.size()==0) return;
        //只处理状态为-1（运行中）的
        List<TbYdsphlpdTask> runningTasks = lstTasks.stream().filter(p -> p.getStatus().intValue() == -1).collect(Collectors.toList());
        if(runningTasks==null || runningTasks.size()==0) return;

        List<String> uniqueTaskIds = runningTasks.stream().map(p -> p.getUniqueTaskId()).collect(Collectors.toList());
        List<TbAnalysisTask> tbAnalysisTasks = geoserver3TaskService.findTaskByIds(uniqueTaskIds);
        Map<String, TbAnalysisTask> tbAnalysisTaskMap = tbAnalysisTasks.stream().collect(Collectors.toMap(TbAnalysisTask::getId, p -> p));
        for(TbYdsphlpdTask task:runningTasks){
            // Tasks the engine no longer knows stay unchanged, though they are still included in
            // the batch update below.
            if(!tbAnalysisTaskMap.containsKey(task.getUniqueTaskId())) continue;
            TbAnalysisTask tbAnalysisTask = tbAnalysisTaskMap.get(task.getUniqueTaskId());
            //状态：0，没开始
            //状态：-1，正在执行中
            //状态：200，成功结束
            if(tbAnalysisTask.getStatus()==0 || tbAnalysisTask.getStatus()==-1){
                task.setStatus(-1);
            }else{
                task.setStatus(tbAnalysisTask.getStatus());
            }
            task.setAnalysisTime(tbAnalysisTask.getStartTime());
            task.setCost(tbAnalysisTask.getCost());
            task.setMsg(tbAnalysisTask.getMsg());
            // On success the total YZZMJ from the engine result is stored and its share of the
            // total block area is derived. For YZZMJ 12.5 and dkzmj 50 the ratio is 0.25.
            if(tbAnalysisTask.getStatus() == 200){
                JSONObject result = geoserver3TaskService.findResult(tbAnalysisTask.getId());
                double yzzmj = result.getDouble("YZZMJ");
                double yzbl = yzzmj/task.getDkzmj();
                task.setYzzmj(yzzmj);
                task.setYzbl(yzbl);
            }
        }
        // Persists only the tasks that were polled.
        this.updateBatchById(runningTasks);
    }

    private double caculateArea(List<SpatialBlock> lstBlocks){
        // Indexed by DK_ID so each area in the engine's response can be written back to its own
        // block.
        Map<String, SpatialBlock> mapBlocks = lstBlocks.stream().collect(Collectors.toMap(SpatialBlock::getDK_ID, p -> p));
        String url = String.format("%s/rest/tools/projectArea", geoserver3ConfigService.getUrl());
        Map requestParams = new HashMap();
        requestParams.put("Blocks",lstBlocks);
        requestParams.put("applicationGUID",geoserver3ConfigService.getApplicationGuid());
        String requestParamsStr = JSONObject.toJSONString(requestParams);
        HttpRequest post = HttpUtil.createPost(url).body(requestParamsStr);
        HttpResponse execute = post.execute();
        // Checks both the HTTP status and the StatusCode field in the body, since the engine can
        // return an HTTP success that carries a failure code.
        if(execute.getStatus()!=200){
            throw new RuntimeException("分析服务引擎调用失败："+execute.body());
        }
        JSONObject responseObj = JSON.parseObject(execute.body());
        if(responseObj.getIntValue("StatusCode")!=200){
            throw new RuntimeException("分析服务引擎接口调用失败："+responseObj.getString("Message"));
        }
        JSONArray resArray = responseObj.getJSONArray("Results");
        double totalArea = 0;
        for(JSONObject object:resArray.toJavaList(JSONObject.class)){
            String dkid = object.getString("DK_ID");
            SpatialBlock block = mapBlocks.get(dkid);
            // Each area is cut to four decimals, never rounded up, so 12.345678 becomes 12.3456,
            // and the total is the sum of these truncated values. Blocks are changed in place,
            // which is how saveTask's serialised blocks get their areas.
            BigDecimal dkMj = object.getBigDecimal("DK_MJ").setScale(4,RoundingMode.DOWN);
            block.setDK_MJ(dkMj.doubleValue());
            totalArea +=block.getDK_MJ();
        }
        return totalArea;
    }

    private YdsphlpdTaskDetailDTO queryByGeoserver(TbYdsphlpdTask task,TbYdsphlpdTaskData taskData){
        YdsphlpdTaskDetailDTO taskDetailDTO = new YdsphlpdTaskDetailDTO();
        // Copies the task's matching properties (id, name, status, totals and so on) into the
        // detail object.
        BeanUtils.copyProperties(task,taskDetailDTO);
        taskDetailDTO.setXmin(taskData.getXmin());
        taskDetailDTO.setXmax(taskData.getXmax());
        taskDetailDTO.setYmin(taskData.getYmin());
        taskDetailDTO.setYmax(taskData.getYmax());
        Map<String, Double> mapDKYzmj = new HashMap<>();

        JSONObject result = geoserver3TaskService.findResult(task.getUniqueTaskId());
        JSONArray jsonArray = result.getJSONArray("Results");
        // The engine can return several result rows for one block, and their YZMJ values are
        // summed per DK_ID: rows of 3.0 and 1.5 for the same block give 4.5.
        for(int i=0;i < jsonArray.size();i++){
            JSONObject resultObj = jsonArray.getJSONObject(i);
            String dkid = resultObj.getString("DK_ID");
            double yzmj = resultObj.getDouble("YZMJ");
            if(mapDKYzmj.containsKey(dkid)){
                mapDKYzmj.put(dkid,mapDKYzmj.get(dkid)+yzmj);
            }else{
                mapDKYzmj.put(dkid,yzmj);
            }
        }

        List<YdsphlpdTaskDetailDTO.YdsphlpdTaskDkDetail> lstDKDeitail = new ArrayList<>();
        List<SpatialBlock> lstBlocks = JSON.parseArray(taskData.getBlocks(), SpatialBlock.class);
        YdsphlpdTaskDetailDTO.YdsphlpdTaskDkDetail dkDetail = null;
        // One detail per stored block, in upload order; a block with no result row keeps yzmj
        // unset.
        for(SpatialBlock block:lstBlocks){
            dkDetail = new YdsphlpdTaskDetailDTO.YdsphlpdTaskDkDetail();
            dkDetail.setDkid(block.getDK_ID());
            dkDetail.setDkmj(block.getDK_MJ());
            dkDetail.setWkt(block.getWKT());
            dkDetail.setWkid(Integer.parseInt(block.getWKID()));
            if(mapDKYzmj.containsKey(block.getDK_ID())){
                dkDetail.setYzmj(mapDKYzmj.get(block.getDK_ID()));
            }
            lstDKDeitail.add(dkDetail);
        }
        taskDetailDTO.setListDK(lstDKDeitail);
        return taskDetailDTO;
    }

    private void startTask(YdsphlpdConfigDTO ydsphlpdConfig,TbYdsphlpdTask task,TbYdsphlpdTaskData taskData, String  token) throws Exception {
        // Clears the previous run's timing and results, so restarting a finished or failed task
        // starts from zero.
        task.setAnalysisTime(new Date());
        task.setCost(0d);
        task.setYzzmj(0d);
        task.setYzbl(0d);
        try{
            List<SpatialBlock> lstBlocks = JSON.parseArray(taskData.getBlocks(),SpatialBlock.class);
            Map yzfxParams = new HashMap();
            // With async true the call returns at once with a UniqueTaskID; updateTaskStatus polls
            // that id later for progress and results.
            yzfxParams.put("async",true);
            yzfxParams.put("SFFHTX",false);
            yzfxParams.put("SFFHTB",false);
            yzfxParams.put("Blocks",lstBlocks);
            String datasourceUrl = null;
            // The engine reads the shapefile through the file-storage download endpoint. filePath
            // is the stored zip path, then "/" and the layer name found by checkShp. The caller's
            // token is added when there is one, so the download runs as that user.
            if(StringUtils.isEmpty(token)){
               datasourceUrl = String.format("shapefile:%s/datasource/filestorage/download?dsKey=%s&filePath=%s/%s",
                        ydsphlpdConfig.getDownloadUrlPrefix(),
                        ydsphlpdConfig.getUplaodDsKey(),
                        taskData.getShpPath(),
                        taskData.getShpLayerName());
            }else{
               datasourceUrl = String.format("shapefile:%s/datasource/filestorage/download?token=%s&dsKey=%s&filePath=%s/%s",
                        ydsphlpdConfig.getDownloadUrlPrefix(),
                        token,
                        ydsphlpdConfig.getUplaodDsKey(),
                        taskData.getShpPath(),
                        taskData.getShpLayerName());
            }
            yzfxParams.put("datasourceUrl",datasourceUrl);
            JSONObject yzfxResponse = yzfxService.analysis(yzfxParams,YZFXCustomDatasourceServiceName);
            String uniqueTaskId = yzfxResponse.getString("UniqueTaskID");
            task.setUniqueTaskId(uniqueTaskId);
            // StatusCode 500 marks the task failed with the engine's message; any other code
            // leaves it running (-1) under the returned id.
            if(yzfxResponse.getInteger("StatusCode").equals(500)){
                task.setStatus(500);
                task.setMsg(yzfxResponse.getString("Message"));
            }else{
                task.setStatus(-1);
                task.setMsg("running");
            }
        }catch(Throwable e){
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(e.getMessage());
            for(StackTraceElement traceElement:e.getStackTrace()){
                msgBuilder.append(traceElement.toString()+"\r\n");
            }
            task.setStatus(500);
            task.setMsg(msgBuilder.toString());
        }

    }
}
