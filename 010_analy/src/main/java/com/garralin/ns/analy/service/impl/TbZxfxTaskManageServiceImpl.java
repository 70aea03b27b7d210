/*
 * Manages online-analysis tasks from creation through result listing. Creating a task resolves the
 * tool's catalog entry and model, hands the parameters to the analysis service chosen by the model
 * type, and saves a queued row holding the returned analysis id and the parameters as JSON. Paged
 * listing refreshes queued and running rows from that analysis service, then writes the new values
 * back through the async service, or deletes rows the service no longer reports. For a succeeded
 * task, the stored parameters are parsed again to build table, file and directory result entries,
 * each linked to its data source and, where one matches, its dataset id.
 */
package com.garralin.ns.analy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.datasource.dto.SimpleDatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.file.FileDTO;
import com.garralin.adf.dms.datasource.dto.file.FileDetailDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.util.FileStorageUtil;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.ns.analy.dto.TaskStatusInfoDTO;
import com.garralin.ns.analy.dto.TbZxfxTaskManageDTO;
import com.garralin.ns.analy.dto.ZxfxParamDTO;
import com.garralin.ns.analy.dto.ZxfxRequestDTO;
import com.garralin.ns.analy.entity.TbZxfxCatalog;
import com.garralin.ns.analy.entity.TbZxfxModel;
import com.garralin.ns.analy.entity.TbZxfxTaskManage;
import com.garralin.ns.analy.enums.ModelParamTypeEnum;
import com.garralin.ns.analy.enums.ResultTypeTypeEnum;
import com.garralin.ns.analy.enums.TaskStatusEnum;
import com.garralin.ns.analy.mapper.TbZxfxModelMapper;
import com.garralin.ns.analy.mapper.TbZxfxTaskManageMapper;
import com.garralin.ns.analy.service.AnalAsyncService;
import com.garralin.ns.analy.service.AnalysisNewService;
import com.garralin.ns.analy.service.TbZxfxCatalogService;
import com.garralin.ns.analy.service.TbZxfxModelService;
import com.garralin.ns.analy.service.TbZxfxTaskManageService;
import com.garralin.ns.analy.service.ZxfxCommonService;
import com.garralin.ns.analy.utils.BizCommonUtil;
import com.garralin.ns.analy.vo.TbZxfxTaskManageVO;
import com.garralin.ns.analy.vo.ZxfxResultListVO;
import com.garralin.ns.analy.vo.ZxfxTaskLogVO;
import com.garralin.ns.analy.vo.ZxfxTaskStatusStatVO;
import com.garralin.ns.sys.dto.PageDataResponse;
import com.garralin.ns.sys.dto.PageParam;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 在线分析-任务管理 服务实现类
 * </p>
 *
 */
@Service
public class TbZxfxTaskManageServiceImpl extends ServiceImpl<TbZxfxTaskManageMapper, TbZxfxTaskManage> implements TbZxfxTaskManageService {

    @Autowired
    private TbZxfxCatalogService zxfxCatalogService;

    @Autowired
    private TbZxfxModelService zxfxModelService;

    @Autowired
    private TbZxfxModelMapper zxfxModelMapper;

    @Autowired
    private ZxfxCommonService zxfxCommonService;

    @Autowired
    private AnalAsyncService analAsyncService;

    /**
     * Serves both the dataset detail lookup for table results and the row paging in getResultPage.
     */
    @Autowired
    private DataSourceService dataSourceService;

    /**
     * Resolves which file data source owns a path and lists files and datasets inside it for file
     * and directory results.
     */
    @Autowired
    private FileStorageService fileStorageService;

    /**
     * 保存或更新任务信息
     *
     * @param dto
     * @return
     */
    @Override
    public String saveOrUpInfo(TbZxfxTaskManageDTO dto) {
        // Hutool copies the DTO's same-named properties into a fresh entity; saveOrUpdate then
        // chooses insert or update by its id, and the id is read back from the entity afterwards.
        TbZxfxTaskManage info = getInfo(dto);
        saveOrUpdate(info);
        return info.getId();
    }

    /**
     * 分页查询任务，并同步排队中、运行中任务的状态
     *
     * @return
     */
    @Override
    public IPage<TbZxfxTaskManageVO> queryPage(PageParam pageParam,String name,String toolId,Integer status,LocalDateTime startTime,LocalDateTime endTime) {
        // A comma-separated toolId such as "a,b" becomes the list [a, b]; a blank value passes a
        // null list to the mapper query.
        List<String> toolIds = StringUtils.isNotBlank(toolId)?Arrays.asList(toolId.split(",")):null;
        // The requested page number is passed through unchanged here, whereas getResultPage
        // subtracts one for the dataset query.
        IPage<TbZxfxTaskManageVO> page = baseMapper.queryPage(new Page<>(pageParam.getCurrent().intValue(),pageParam.getSize().intValue()),name,toolIds,status,startTime,endTime);
        List<TbZxfxTaskManageVO> records = page.getRecords();
        List<TbZxfxTaskManage> updateList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        for (TbZxfxTaskManageVO manage : records) {
            // Only queued or running tasks are synchronized; rows in any other status keep their
            // stored values and trigger no service call.
            if(TaskStatusEnum.QUEUE.value.equals(manage.getStatus())||(TaskStatusEnum.RUNNING.value.equals(manage.getStatus()))){
                // The chain tool, then catalog's model, then model type selects the analysis
                // service that owns this task's analysis id.
                TbZxfxCatalog catalog = zxfxCatalogService.getById(manage.getToolId());
                TbZxfxModel model = zxfxModelService.getById(catalog.getModelId());
                AnalysisNewService analysisService = zxfxCommonService.findAnalysisService(model.getType());
                TaskStatusInfoDTO analysisInfo = analysisService.getAnalysisInfo(manage.getAnalysisId());
                // The returned record is updated in place so this page already shows fresh values,
                // and a partial entity carrying the same values plus params and tool id is queued
                // for a batch write.
                if(analysisInfo!=null){
                    manage.setStartTime(analysisInfo.getStartTime());
                    manage.setEndTime(analysisInfo.getEndTime());
                    manage.setProgress(analysisInfo.getProgress());
                    manage.setStatus(analysisInfo.getStatus());
                    updateList.add(TbZxfxTaskManage.builder()
                            .id(manage.getId())
                            .startTime(manage.getStartTime())
                            .endTime(manage.getEndTime())
                            .progress(manage.getProgress())
                            .status(manage.getStatus())
                            .analysisParams(manage.getAnalysisParams())
                            .toolId(manage.getToolId())
                            .build());
                }else{
                    // A null status record means the analysis service no longer reports this
                    // analysis id, so the row is queued for deletion, though it still appears in
                    // the page returned now.
                    deleteList.add(manage.getId());
                }
            }
        }
        // Both writes run after the loop through the async service, so the page may be returned
        // before they are stored; either list may be empty.
        analAsyncService.updateTaskManageBatch(updateList);
        analAsyncService.deleteTaskManageBatch(deleteList);
        return page;
    }

    @Override
    public void deleteBatch(String ids) {
        // Blank input deletes nothing; otherwise "1,2" removes ids 1 and 2 in one batch.
        if(StringUtils.isNotBlank(ids)){
            List<String> idList = Arrays.asList(ids.split(","));
            this.removeByIds(idList);
        }
    }

    @Override
    public Boolean resetAnalysis(String id) {
        return null;
    }

    /**
     * 创建任务
     *
     * @param dto
     * @return
     */
    @Override
    public Object createTask(ZxfxRequestDTO dto) {
        // Fails through objectVerify when the tool id matches no catalog entry, before any
        // analysis is started.
        TbZxfxCatalog catalog = zxfxCatalogService.getById(dto.getToolId());
        BizCommonUtil.objectVerify(catalog,"未查询到ID为【" + dto.getToolId() + "】在线分析工具节点！");
        // getResultList later parses this same JSON text back into a list of ZxfxParamDTO to
        // locate the outputs.
        String params = JSON.toJSONString(dto.getParam());
        // The analysis must start first because the default task name below needs the analysis id
        // it returns; status, log and result lookups also use that id.
        String analysisId = analysis(catalog.getModelId(),dto);
        String taskName;
        if(StringUtils.isNotEmpty(dto.getTaskName())) {
            taskName = dto.getTaskName();
        }else {
            // Default name joins the catalog name, a yyyyMMddHHmmss timestamp of the current time
            // and the analysis id with hyphens.
            taskName = catalog.getName()+"-"+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "-" + analysisId;
        }
        // New tasks start queued at progress 0; queryPage later replaces these with the analysis
        // service's values.
        TbZxfxTaskManage build = TbZxfxTaskManage
                .builder()
                .name(taskName)
                .toolId(dto.getToolId())
                .status(TaskStatusEnum.QUEUE.value)
                .progress(0)
                .analysisId(analysisId)
                .analysisParams(params)
                .build();
        save(build);
        return build.getId();
    }

    @Override
    public TbZxfxTaskManage getInfo(String id) {
        // Throws through objectVerify rather than returning null when no task has this id.
        TbZxfxTaskManage taskManage = this.getById(id);
        BizCommonUtil.objectVerify(taskManage,"未查询到ID为【" + id + "】任务信息！");
        return taskManage;
    }

    /**
     * 获取分析结果列表
     *
     * @param taskId
     * @return
     */
    @Override
    public List<ZxfxResultListVO> getResultList(String taskId) {
        List<ZxfxResultListVO> result = new ArrayList<>();
        TbZxfxTaskManage taskManage = this.getById(taskId);
        BizCommonUtil.objectVerify(taskManage,"未查询到任务相关信息！");
        // Results are listed only for tasks in the success status; any other status throws.
        if (!TaskStatusEnum.SUCCESS.value.equals(taskManage.getStatus())) {
            throw new RuntimeException("分析未完成！");
        }
        String analysisParams = taskManage.getAnalysisParams();
        // Parameters are classified by type below; other types are skipped, and a helper returning
        // null for a blank value adds nothing.
        List<ZxfxParamDTO> zxfxParams = JSON.parseArray(analysisParams,ZxfxParamDTO.class);

        for (ZxfxParamDTO param : zxfxParams) {
            // Output tables, result files and result directories go into the result-data group,
            // while shared-file parameters go into the analysis-data group.
            if(ModelParamTypeEnum.Output_LayerTable.type.equals(param.getType())) {
                ZxfxResultListVO resultTable = getResultTable(param);
                if(resultTable!=null) {
                    resultTable.setGroup("结果数据");
                    result.add(resultTable);
                }
            }else if (ModelParamTypeEnum.ShareResultFile.type.equals(param.getType())) {
                ZxfxResultListVO resultFile = getResultFile(param);
                if(resultFile!=null) {
                    resultFile.setGroup("结果数据");
                    result.add(resultFile);
                }
            }else if (ModelParamTypeEnum.ShareFile.type.equals(param.getType())) {
                ZxfxResultListVO resultFile = getResultFile(param);
                if(resultFile!=null) {
                    resultFile.setGroup("分析数据");
                    result.add(resultFile);
                }
            }else if (ModelParamTypeEnum.ShareResultDirectory.type.equals(param.getType())) {
                ZxfxResultListVO resultDirectory = getResultDirectory(param);
                if(resultDirectory!=null) {
                    resultDirectory.setGroup("结果数据");
                    result.add(resultDirectory);
                }
            }
        }
        return result;
    }

    @Override
    public DataQueryResult getResultPage(PageParam pageParam, String dataSetId) {
        QueryFilterDTO queryFilterDTO = new QueryFilterDTO();
        // The dataset query uses a zero-based page index, so page 1 of the request becomes index
        // 0; the size passes through as the row count.
        queryFilterDTO.setPageIndex(pageParam.getCurrent().intValue()-1);
        queryFilterDTO.setRows(pageParam.getSize());
        DataQueryResult dataQueryResult = dataSourceService.queryData(dataSetId, queryFilterDTO);
        return dataQueryResult;
    }

    /**
     * 获取日志记录
     *
     * @param pageParam
     * @param taskId
     * @return
     */
    @Override
    public PageDataResponse<ZxfxTaskLogVO> queryLogInfo(PageParam pageParam, String taskId) throws Exception {
        // The task's tool id leads to its model, whose type selects the analysis service that
        // pages the log entries for this analysis id.
        TbZxfxTaskManage manage = this.getById(taskId);
        TbZxfxModel model = zxfxModelMapper.queryModelByToolId(manage.getToolId());
        AnalysisNewService analysisService = zxfxCommonService.findAnalysisService(model.getType());
        return analysisService.queryLogInfo(pageParam, manage.getAnalysisId());
    }

    @Override
    public ZxfxTaskStatusStatVO queryStatus() {
        // The counts come entirely from the mapper's aggregate query.
        return baseMapper.queryStatus();
    }


    /**
     * 获取结果表数据
     * @param param
     * @return
     */
    private ZxfxResultListVO getResultTable(ZxfxParamDTO param) {
        String val = param.getValue();
        if(StringUtils.isNotBlank(val)){
            // The value may hold several comma-separated names; the last is shown as the table
            // name, so "schema,result" gives "result".
            String[] split = val.split(",");
            String tableName = "";
            if(split.length>0){
                tableName = split[split.length-1];
            }else{
                tableName = val;
            }
            ZxfxResultListVO resultListVO = new ZxfxResultListVO();
            resultListVO.setResultType(ResultTypeTypeEnum.Table.name);
            resultListVO.setResultName(tableName);
            // The result value is the dataset id rather than the table name, so the entry can be
            // paged through getResultPage.
            resultListVO.setResultValue(param.getDatasetId());
            resultListVO.setDkKey(param.getDbKey());
            resultListVO.setDatasetId(param.getDatasetId());
            // The full path is set only when the dataset detail is found; otherwise it stays
            // unset.
            DatasetDTO dataset = dataSourceService.getDatasetDetail(param.getDatasetId());
            if (dataset != null) {
                resultListVO.setFullPath(dataset.getFullName());
            }
            return resultListVO;
        }
        return null;
    }

    /**
     * 获取结果文件数据
     * @param param
     * @return
     */
    private ZxfxResultListVO getResultFile(ZxfxParamDTO param) {
        String filePath = param.getValue();
        if (StringUtils.isBlank(filePath)) return null;
        // The raw path serves as result value and full path by default; if no file data source
        // covers the path, the entry is still returned with only these values.
        String fileName = FileUtil.getName(filePath);
        ZxfxResultListVO resultListVO = new ZxfxResultListVO();
        resultListVO.setResultType( ResultTypeTypeEnum.File.name);
        resultListVO.setResultName(fileName);
        resultListVO.setResultValue(filePath);
        resultListVO.setFullPath(filePath);
        DataSourceDTO fileDataSource = fileStorageService.getFileDataSourceByFilePath(filePath);
        if (fileDataSource == null) {
            return resultListVO;
        }
        String dsKey = fileDataSource.getKey();

        // The relative path is filled only when the storage reports details for this path.
        FileDetailDTO fileDetail = fileStorageService.getFileDetail(dsKey, filePath);
        if (fileDetail != null) {
            resultListVO.setRelativePath(fileDetail.getRelativePath());
        }
        resultListVO.setDkKey(dsKey);
        // The storage is opened to read the file's own full path and its parent folder, which the
        // dataset lookup below needs.
        IFileStorage fileStorage = FileStorageUtil.openFileStorage(fileDataSource);
        // 以下代码都是为了获取datasetId

        IFileset fileset = fileStorage.getFile(filePath); // 获取文件对象
        IFileset parentFileset = fileset.getParentFile(); // 获取父文件夹
        // Datasets are listed from the parent folder and matched on full path against the file
        // itself; without a match the result value stays the raw path.
        List<SimpleDatasetDTO> datasets = fileStorageService.listDatasets(dsKey, parentFileset.getFullPath());
        for (SimpleDatasetDTO dataset : datasets) {
            if (dataset.getFullName().equals(fileset.getFullPath())) {
                resultListVO.setDatasetId(dataset.getId());
                resultListVO.setResultValue(dataset.getId()); // 匹配到数据集时结果值改为数据集ID
                break;
            }
        }
        return resultListVO;
    }

    /**
     * 获取结果目录
     * @param param
     * @return
     */
    private ZxfxResultListVO getResultDirectory(ZxfxParamDTO param){

        String filePath = param.getValue();
        if (StringUtils.isBlank(filePath)) return null;
        String fileName = FileUtil.getName(filePath);

        ZxfxResultListVO resultListVO = new ZxfxResultListVO();
        resultListVO.setResultType(ResultTypeTypeEnum.Directory.name );
        resultListVO.setResultName(fileName);
        resultListVO.setResultValue(filePath);
        resultListVO.setFullPath(filePath);

        DataSourceDTO fileDataSource = fileStorageService.getFileDataSourceByFilePath(filePath);
        if (fileDataSource == null) {
            // Unlike getResultFile, a directory whose path belongs to no file data source yields
            // null, so getResultList leaves it out.
            return null;
        }
        String dsKey = fileDataSource.getKey();
        resultListVO.setDkKey(dsKey);
        FileDetailDTO fileDetail = fileStorageService.getFileDetail(dsKey, filePath);
        if (fileDetail != null) {
            resultListVO.setRelativePath(fileDetail.getRelativePath());
        }

        // Datasets and files are both listed one level under the directory, and
        // buildDirectoryChildren pairs them by full path.
        List<SimpleDatasetDTO> subDatasets = fileStorageService.listDatasets(dsKey, filePath);//	获取数据集列表
        List<FileDTO> lstSubFileDTOs = fileStorageService.listFile(dsKey, filePath);
        List<ZxfxResultListVO> childeren = buildDirectoryChildren(lstSubFileDTOs, dsKey, subDatasets);
        resultListVO.setChildren(childeren);
        return resultListVO;
    }

    // 需要过滤的文件后缀（大小写均忽略）
    // Shapefile 辅助文件：与 .shp 共享基名，属于一套矢量数据的配套件
    private static final Set<String> SHAPEFILE_AUX_EXTS = new HashSet<>(Arrays.asList(
        "shx", "dbf", "prj", "cpg", "sbn", "sbx", "qix", "fix", "qpj", "xml",
        "shp.xml", "atx", "ixs", "mxs", "aih", "ain"
    ));
    // GeoTIFF 辅助文件
    private static final Set<String> TIF_AUX_EXTS = new HashSet<>(Arrays.asList(
        "tfw", "ovr", "rrd", "aux", "aux.xml", "tif.aux.xml", "tif.xml", "tif.ovr", "tfwx"
    ));

    /**
     * 获取目录下的文件，过滤掉 Shapefile 与 GeoTIFF 的辅助文件
     * @return
     */
    private List<ZxfxResultListVO> buildDirectoryChildren(List<FileDTO> lstSubFileDTOs, String dsKey, List<SimpleDatasetDTO> subDatasets) {
        // Two passes over the listing: the first gathers main-file base names, the second emits
        // children while dropping companion files of those mains.
        List<ZxfxResultListVO> children = new ArrayList<>();
        // A null or empty listing gives an empty, non-null child list.
        if (lstSubFileDTOs == null || lstSubFileDTOs.isEmpty()) {
            return children;
        }

        // 先收集同目录下存在的 .shp / .tif 文件的基名，用于判定对应的辅助文件
        Set<String> shpBaseNames = new HashSet<>();
        Set<String> tifBaseNames = new HashSet<>();
        // Recording .shp and .tif/.tiff base names first means a companion is hidden only when its
        // main file is in the same listing, so roads.dbf is dropped only if roads.shp is present.
        for (FileDTO subFileDTO : lstSubFileDTOs) {
            if (!isValidFile(subFileDTO)) {
                continue;
            }
            String lowerName = subFileDTO.getName().toLowerCase();
            String baseName = getBaseName(lowerName);
            if (lowerName.endsWith(".shp")) {
                shpBaseNames.add(baseName);
            } else if (lowerName.endsWith(".tif") || lowerName.endsWith(".tiff")) {
                tifBaseNames.add(baseName);
            }
        }

        // Files are emitted in listing order, with directories and unnamed entries skipped by
        // isValidFile.
        for (FileDTO subFileDTO : lstSubFileDTOs) {
            if (!isValidFile(subFileDTO)) {
                continue;
            }
            // 过滤辅助文件
            if (isAuxiliaryFile(subFileDTO, shpBaseNames, tifBaseNames)) {
                continue;
            }
            ZxfxResultListVO child = toShareFileChild(subFileDTO, dsKey);
            // A file matching a dataset by full path gets the dataset id as both dataset id and
            // result value; otherwise the value stays the file path.
            if (subDatasets != null && subDatasets.size() > 0) {
                for (SimpleDatasetDTO dataset : subDatasets) {
                    if (dataset.getFullName().equals(subFileDTO.getFullPath())) {
                        child.setDatasetId(dataset.getId());
                        child.setResultValue(dataset.getId());
                        break;
                    }
                }
            }
            children.add(child);
        }
        return children;
    }

    /**
     * Null entries, directories and entries with an empty name are excluded from both passes, so
     * sub-folders never appear as children.
     */
    private boolean isValidFile(FileDTO subFileDTO) {
        return subFileDTO != null
            && !Boolean.TRUE.equals(subFileDTO.getIsDirectory())
            && !org.springframework.util.StringUtils.isEmpty(subFileDTO.getName());
    }

    /**
     * The base name ends at the first dot, so "a.tif.aux.xml" gives "a"; a name with no dot, or
     * starting with a dot, is returned whole.
     */
    private String getBaseName(String lowerName) {
        int firstDotIdx = lowerName.indexOf('.');
        return firstDotIdx > 0 ? lowerName.substring(0, firstDotIdx) : lowerName;
    }

    /**
     * 判断文件是否为需要过滤的辅助文件
     * @param subFileDTO 文件对象
     * @param shpBaseNames 同目录下存在的 .shp 文件基名集合
     * @param tifBaseNames 同目录下存在的 .tif 文件基名集合
     * @return true 表示需要过滤
     */
    private boolean isAuxiliaryFile(FileDTO subFileDTO, Set<String> shpBaseNames, Set<String> tifBaseNames) {
        String lowerName = subFileDTO.getName().toLowerCase();
        String baseName = getBaseName(lowerName);
        // A name with no dot has no extension and is never treated as auxiliary.
        int firstDotIdx = lowerName.indexOf('.');
        if (firstDotIdx < 0) {
            return false;
        }
        // The extension chain is everything after the first dot, so multi-part suffixes compare
        // whole: "a.shp.xml" yields "shp.xml" and "a.tif.aux.xml" yields "tif.aux.xml", both
        // listed in the sets; names were lowercased, so "Roads.DBF" matches too.
        String extChain = lowerName.substring(firstDotIdx + 1);

        // Shapefile 辅助文件：同名且后缀属于已知辅助类型
        if (shpBaseNames.contains(baseName) && !"shp".equals(extChain)
            && SHAPEFILE_AUX_EXTS.contains(extChain)) {
            return true;
        }
        // GeoTIFF 辅助文件：同名且后缀属于已知辅助类型
        if (tifBaseNames.contains(baseName) && !"tif".equals(extChain)
            && !"tiff".equals(extChain) && TIF_AUX_EXTS.contains(extChain)) {
            return true;
        }
        return false;
    }

    // 将目录下的文件转换为结果列表子项
    private ZxfxResultListVO toShareFileChild(FileDTO subFileDTO, String dsKey) {
        // Child entries take name, full path and relative path straight from the listing entry,
        // plus the directory's data source key.
        ZxfxResultListVO resultListVO = new ZxfxResultListVO();
        resultListVO.setResultType(ResultTypeTypeEnum.File.name );
        resultListVO.setResultName(subFileDTO.getName());
        resultListVO.setResultValue(subFileDTO.getFullPath());
        resultListVO.setFullPath(subFileDTO.getFullPath());
        resultListVO.setDkKey(dsKey);
        resultListVO.setRelativePath(subFileDTO.getRelativePath());
        return resultListVO;
    }

    /**
     * 分析方法
     *
     * @param id
     * @param dto
     */
    private String analysis(String id,ZxfxRequestDTO dto) {
        List<ZxfxParamDTO> param = dto.getParam();

        // Missing model detail fails through objectVerify; the model type then picks the service,
        // which receives the model, parameters and the raw task name, possibly empty, and returns
        // the analysis id.
        TbZxfxModel model = zxfxModelService.queryDetail(id);
        BizCommonUtil.objectVerify(model,"未查询到ID为【" + id + "】模型信息！");

        AnalysisNewService analysisService = zxfxCommonService.findAnalysisService(model.getType());
        return analysisService.analysis(model,param,dto.getTaskName());
    }

    /**
     * 获取info的方法
     *
     * @param dto
     * @return
     */
    private TbZxfxTaskManage getInfo(final TbZxfxTaskManageDTO dto) {
        // Hutool BeanUtil fills the empty built entity from the DTO's same-named properties.
        final TbZxfxTaskManage build = TbZxfxTaskManage.builder().build();
        BeanUtil.copyProperties(dto, build);
        return build;
    }


}
