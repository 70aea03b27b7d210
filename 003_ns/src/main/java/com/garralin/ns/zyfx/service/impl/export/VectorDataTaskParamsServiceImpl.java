/*
 * Turns a share-data export request into vector-export task units, one output file per area.
 * toExportTaskLayerParams resolves the dataset id from the request's JSON params. When range is
 * absent or 1, it also resolves a starting district item and a target level. The recursive
 * getExportTaskLayerParams then fills a shared list with one ExportTaskVectorParams per leaf
 * district, or with a single one for a merged custom extent. Each parameter carries the format,
 * field list and condition read again from the same params, and its target path must stay under
 * the given parent folder. Each parameter becomes a task unit named after its folder and file.
 */
package com.garralin.ns.zyfx.service.impl.export;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.mapper.ZyfxDatasetMapper;
import com.garralin.ns.zyfx.service.ExportTaskParamsService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.webstore.export.constant.ExportVectorFormatEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskVectorParams;
import com.garralin.webstore.export.params.ExportVectorFieldsMath;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VectorDataTaskParamsServiceImpl implements ExportTaskParamsService {
    @Autowired
    private DistrictService districtService;

    @Autowired
    private ZyfxObjectService zyfxObjectService;


    @Autowired
    ZyfxDatasetMapper zyfxDatasetMapper;

    @Resource
    private DataSourceService dataSourceService;

    /**
     * Returns null when there is no request or no params string. Otherwise the result may be an
     * empty list.
     */
    @Override
    public List<ExportCustomTaskUnitDTO> toExportTaskLayerParams(String outputPath, ZyfxObjectApply shareDataApplyDetail) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return  null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        DistrictItemDTO targetDistrictItemDTO = null;
        int targetLevel = -1;
        // Only the district branch needs a start item and a level. A custom range leaves them as
        // null and -1, and the recursion then does not read them.
        if (paramJson != null && (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1))) {
            targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
            targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);
        }
        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(shareDataApplyDetail.getObjectid(), false, false);
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(zyfxObjectDetail);
        getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId, targetLevel, outputParams);
        List<ExportCustomTaskUnitDTO> taskUnitDTOs = new ArrayList<>();
        if (outputParams.size() > 0){
            for (int i = 0; i < outputParams.size(); i++) {
                ExportTaskLayerParams exportTaskLayerParams = outputParams.get(i);
                // The unit name is built from the target path: /out/A_101/roads.shp gives
                // A_101_roads.shp. The object name is used only when that result is empty.
                String taskName = extractFileName(exportTaskLayerParams.getTargetPath());
                ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
                taskUnitDTO.setName(!StringUtils.isEmpty(taskName) ? taskName : shareDataApplyDetail.getObjectname());
                taskUnitDTO.setTaskLayerParamsList(Arrays.asList(exportTaskLayerParams));
                taskUnitDTOs.add(taskUnitDTO);
            }
        }
        return taskUnitDTOs;
    }

    // 由上级文件夹名与文件名拼接成任务名称
    public String extractFileName(String targetPath) {
        // Joins the last folder name and the file name with an underscore. A null or empty path
        // yields an empty string.
        if (targetPath == null || targetPath.isEmpty()) {
            return "";
        }
        Path path = Paths.get(targetPath);
        String fileName = path.getFileName().toString();
        String secondLastDirName = path.getParent().getFileName().toString();
        String result =  secondLastDirName + "_" + fileName;
        return result;
    }

    /**
     * Appends vector parameters to params rather than returning them. Each recursive call extends
     * the parent path by one name_code folder for the district level it descends through.
     */
    private void getExportTaskLayerParams(String parentPath, DistrictItemDTO districtItemDTO, ZyfxObjectApply shareDataApplyDetail, String targetDatasetId, int targetOrgLevel, List<ExportTaskLayerParams> params) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return ;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null) {
            //根据范围来设定是否切图（1：行政区划切图。其他：自定义空间范围切图）
            if (paramJson.containsKey("range") && !paramJson.getInteger("range").equals(1)){
                // 自定义切图范围切图
                String targetPath = Paths.get(parentPath, shareDataApplyDetail.getObjectname() + "." + paramJson.getString("exportFormat")).toFile().getAbsolutePath();
                // The file name is the object name plus the raw exportFormat text as its
                // extension. After normalizing, the resulting path must start with the absolute,
                // normalized parent path, or the request is rejected.
                if (!Paths.get(targetPath).normalize().startsWith(Paths.get(parentPath).toAbsolutePath().normalize())) {
                    throw new RuntimeException("导出格式不合法");
                }
                // 生成导出矢量数据参数的配置参数
                ExportTaskVectorParams vectorParams = new ExportTaskVectorParams();
                // clip is true only when the key is present and equals 1.
                vectorParams.setClip(paramJson.containsKey("clip") ? paramJson.getInteger("clip") == 1 : false);
                vectorParams.setFormat(getExportFormat(shareDataApplyDetail));
                vectorParams.setDatasetId(targetDatasetId);
                // This check runs after the format and dataset are set but before anything is
                // added, so a missing or empty extent leaves params unchanged.
                if (!paramJson.containsKey("extent") || paramJson.getJSONArray("extent").size() == 0) {
                    throw new RuntimeException("空间范围不存在");
                }
                // Several extents are merged into one WKT string, while a single extent is passed
                // on as given.
                vectorParams.setGeometry(UnionGeometry(paramJson.getJSONArray("extent")));
                vectorParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
                vectorParams.setRelation("Intersects");
                vectorParams.setTargetPath(targetPath);
                vectorParams.setTargetName(shareDataApplyDetail.getObjectname());
                // fields is required: getExportFields throws when the key is absent, in both
                // branches.
                vectorParams.setExportFields(getExportFields(shareDataApplyDetail));
                params.add(vectorParams);
            }else {
                // 按行政区划切图
                //1. 先判断当前的行政处理是否已经达到了用户选取的级别（区县、乡镇，市），如果已经达到，就一个行政区划导出一个矢量文件。
                //2. 如果没有达到，循环继续。
                if (districtItemDTO.getLevelIndex().shortValue() >= targetOrgLevel) {
                    // The item is at the target level or below it, so it gets one output: a file
                    // inside parentPath/name_code, which is created along with any missing parent
                    // folders.
                    String targetPath = Paths.get(parentPath, String.format("%s_%s",districtItemDTO.getName(),districtItemDTO.getCode())).toFile().getAbsolutePath();

                    File targetFile = new File(targetPath);
                    if (!targetFile.exists()){
                        targetFile.mkdirs();
                    }
                    // The extension keeps exportFormat exactly as written, so SHP gives .SHP while
                    // the format still resolves to SHAPEFILE through lower-case matching.
                    targetPath = Paths.get(targetPath, shareDataApplyDetail.getObjectname() + "." + paramJson.getString("exportFormat")).toFile().getAbsolutePath();
                    if (!Paths.get(targetPath).normalize().startsWith(Paths.get(parentPath).toAbsolutePath().normalize())) {
                        throw new RuntimeException("导出格式不合法");
                    }

                    ExportTaskVectorParams vectorParams = new ExportTaskVectorParams();
                    vectorParams.setClip(paramJson.containsKey("clip") ? paramJson.getInteger("clip") == 1 : false);
                    vectorParams.setFormat(getExportFormat(shareDataApplyDetail));
                    vectorParams.setDatasetId(targetDatasetId);
                    // Each leaf district's own outline, as WKT, is the geometry for its parameter.
                    vectorParams.setGeometry(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
                    vectorParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
                    vectorParams.setRelation("Intersects");
                    vectorParams.setTargetPath(targetPath);
                    vectorParams.setTargetName(shareDataApplyDetail.getObjectname());
                    vectorParams.setExportFields(getExportFields(shareDataApplyDetail));
                    params.add(vectorParams);
                }else {
                    //没有达到指定级别，继续往下走
                    List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(districtItemDTO.getDistrictId(), null, districtItemDTO.getCode(), "", false, 10000);
                    // The item is still above the target level. Its children are fetched with its
                    // district id, its code and 10000, and each child is recursed into under the
                    // extended folder path. An item with no children adds nothing.
                    String tempPath = Paths.get(parentPath, String.format("%s_%s",districtItemDTO.getName(),districtItemDTO.getCode())).toFile().getAbsolutePath();
                    for (DistrictItemDTO childDistrictItem: childDistrictItems) {
                        getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
                    }
                }
            }

        }else {
            throw new RuntimeException("不包含params信息");
        }
    }

    private String UnionGeometry(JSONArray jsonArray) {
        IGeometry unionGeo = null;
        // A single extent is returned unparsed. Otherwise, entries for which createGeometry
        // returns null are skipped and the rest are unioned in order, so [A, B, C] becomes (A
        // union B) union C. The method throws if none of them parse.
        if (jsonArray.size() == 1) {
            return jsonArray.getString(0);
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            String geoWkt = jsonArray.getString(i);
            IGeometry geo = GeometryFunc.createGeometry(geoWkt);
            if (geo != null) {
                if (unionGeo == null)
                {
                    unionGeo = geo;
                }
                else
                {
                    unionGeo = unionGeo.union(geo);
                }
            }
        }
        if (unionGeo == null) {
            throw new RuntimeException("范围合并错误");
        }
        return unionGeo.toWkt();
    }

    private List<ExportVectorFieldsMath> getExportFields(ZyfxObjectApply shareDataApplyDetail) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return  null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null && paramJson.containsKey("fields")) {
            // Splits on commas and maps each name to itself, so "a,b" gives a to a and b to b.
            // Names are not trimmed, so "a, b" keeps the leading space in its second name.
            String[] fieldStrs = paramJson.getString("fields").split(",");
            List<ExportVectorFieldsMath> fields = new ArrayList<>();
            for (String fieldStr : fieldStrs) {
                ExportVectorFieldsMath vectorFieldsMath = new ExportVectorFieldsMath();
                vectorFieldsMath.setSourceField(fieldStr);
                vectorFieldsMath.setTargetField(fieldStr);
                fields.add(vectorFieldsMath);
            }
            return fields;
        }else {
            throw new RuntimeException("不包含fields字段");
        }
    }
    /**
     * 获取导出的文件的格式 ExportVectorFormatEnum
     * @param shareDataApplyDetail 共享对象的导出参数请求实体
     * @return 导出的输出文件的格式
     */
    private ExportVectorFormatEnum getExportFormat(ZyfxObjectApply shareDataApplyDetail) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return  null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null && paramJson.containsKey("exportFormat")) {
            // Matching uses the lower-cased value, so SHP and shp both give SHAPEFILE. mdb maps to
            // PGDB and gdb maps to FGDB. Any unrecognised value falls back to SHAPEFILE.
            switch (paramJson.getString("exportFormat").toLowerCase()) {
                case "shp":
                      return ExportVectorFormatEnum.SHAPEFILE;
                case "mdb":
                    return ExportVectorFormatEnum.PGDB;
                case "gdb":
                    return ExportVectorFormatEnum.FGDB;
                case "gpkg":
                    return ExportVectorFormatEnum.GeoPackage;
                case "系统空间库":
                    return ExportVectorFormatEnum.SPATIALDB;
                default:
                    return ExportVectorFormatEnum.SHAPEFILE;
            }
        }else {
            throw new RuntimeException("不包含exportFormat字段");
        }
    }
}
