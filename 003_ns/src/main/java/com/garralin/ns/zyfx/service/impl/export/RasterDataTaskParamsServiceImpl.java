/*
 * Turns a data-share application, whose params field holds JSON, into raster export task units.
 * toExportTaskLayerParams parses that JSON. When "range" is absent or equals 1 it also resolves
 * the target district and level. It then looks up the real dataset id and lets
 * getExportTaskLayerParams fill a shared list of ExportTaskRasterParams, and wraps each entry in
 * its own task unit. In district mode the helper walks down the district tree, nesting one folder
 * per district named name_code, and clips to the district's bounding box. Otherwise it unions the
 * "extent" WKT array. Both paths intersect the area with the dataset's raster extent and take
 * format and file suffix from "exportFormat".
 */
package com.garralin.ns.zyfx.service.impl.export;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.MosaicDatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.RasterDatasetDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.service.ExportTaskParamsService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.webstore.export.constant.ExportRasterFormatEnum;
import com.garralin.webstore.export.constant.ExportTypeEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskRasterParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 影像数据导出
 */
@Service
public class RasterDataTaskParamsServiceImpl implements ExportTaskParamsService {
    /**
     * Used both to list child districts during recursion and to fetch a district's geometry for
     * clipping.
     */
    @Autowired
    private DistrictService districtService;
    @Autowired
    private ZyfxObjectService zyfxObjectService;
    /**
     * Supplies dataset details, whose mosaic or raster extent bounds the export area.
     */
    @Autowired
    private DataSourceService dataSourceService;

    /**
     * Returns null when the application or its params are missing or empty. Otherwise it returns a
     * list that is empty when no parameters were produced.
     */
    @Override
    public List<ExportCustomTaskUnitDTO> toExportTaskLayerParams(String outputPath, ZyfxObjectApply shareDataApplyDetail) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            return null;
        }

        // If the text parses to JSON null, the district stays null and the level stays -1. The
        // helper then throws because paramJson is null.
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        DistrictItemDTO targetDistrictItemDTO = null;
        int targetLevel = -1;
        // District and target level are resolved only when "range" is absent or equals 1; otherwise
        // they stay null and -1.
        if (paramJson != null && (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1))){
            targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
            targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);
        }

        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(shareDataApplyDetail.getObjectid(), false, false);
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(zyfxObjectDetail);
        // outputParams is filled in place, and recursion may add one entry per emitting district.
        getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId, targetLevel, outputParams);
        List<ExportCustomTaskUnitDTO> taskUnitDTOs = new ArrayList<>();
        if (outputParams.size() > 0){
            //每个导出参数生成一个任务单元
            for (int i = 0; i < outputParams.size(); i++){
                ExportTaskLayerParams exportTaskLayerParams = outputParams.get(i);
                ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
                // Every unit gets the same object name, so units differ only by the target path
                // inside their parameters.
                taskUnitDTO.setName(shareDataApplyDetail.getObjectname());
                taskUnitDTO.setTaskLayerParamsList(Arrays.asList(exportTaskLayerParams));
                taskUnitDTOs.add(taskUnitDTO);
            }
        }

        return taskUnitDTOs;
    }

    /**
     * Recursive, and results are appended to params rather than returned. In district mode it
     * needs a non-null district, because its levelIndex is read at once. Params are parsed again
     * on every call, so each level sees the same JSON.
     */
    private void getExportTaskLayerParams(String parentPath, DistrictItemDTO districtItemDTO,
                                          ZyfxObjectApply shareDataApplyDetail, String targetDatasetId,
                                          int targetOrgLevel, List<ExportTaskLayerParams> params){
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            return;
        }

        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson == null){
            throw new RuntimeException("不包含params信息");
        }

        if (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1)){
            // A district emits parameters once its levelIndex reaches targetOrgLevel, otherwise it
            // recurses into its children. Example: start at levelIndex 1 with target 3; it
            // recurses through level 2 and emits at each level-3 descendant.
            if (districtItemDTO.getLevelIndex().shortValue() >= targetOrgLevel){
                // Folder name is name_code, so a district "A" with code 110000 becomes
                // parentPath/A_110000.
                String targetPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode()))
                        .toFile().getAbsolutePath();
                // 创建目标目录（如果不存在）
                File targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    // Only emitting districts create their folder, and mkdirs also creates the
                    // ancestor folders that recursion only computed.
                    targetFile.mkdirs();
                }

                String suffix = getExportSuffix(shareDataApplyDetail);
                // Example: object name "dem" gives "dem.tiff" for tiff, "dem.img" for image and
                // plain "dem" for grid, whose suffix is empty.
                targetPath = Paths.get(targetPath, suffix.isEmpty() ? shareDataApplyDetail.getObjectname() : shareDataApplyDetail.getObjectname() + "." + suffix)
                        .toFile().getAbsolutePath();
                ExportTaskRasterParams rasterParams = new ExportTaskRasterParams();
                rasterParams.setFormat(getExportFormat(shareDataApplyDetail));
                // The same SRID is set as both source and target.
                rasterParams.setSrid(4490);
                rasterParams.setTargetSrid(4490);
                rasterParams.setDatasetId(targetDatasetId);
                rasterParams.setType(ExportTypeEnum.GEOMETRY);

                // 设置导出原始文件参数
                boolean exportOriginal = paramJson.containsKey("exportRasterOriginalFiles") ?
                    paramJson.getBoolean("exportRasterOriginalFiles") : false;
                rasterParams.setExportRasterOriginalFiles(exportOriginal);

                // 设置采样间隔参数
                if (paramJson.containsKey("sampleInterval")) {
                    // Without "sampleInterval" the field is left at whatever
                    // ExportTaskRasterParams holds by default.
                    rasterParams.setSampleInterval(paramJson.getDouble("sampleInterval"));
                }

                // 获取行政区的最小外包矩形
                String districtGeometry = getDistrictBoundingBoxWkt(districtItemDTO.getId());
                // 获取影像数据的空间范围并计算与geometry的交集
                String intersectionGeometry = getIntersectionWithRasterExtent(targetDatasetId, districtGeometry);
                // The clip is the district's bounding rectangle, not its outline, cut to the
                // raster extent. A district outside the raster throws.
                rasterParams.setGeometry(intersectionGeometry);

                // "filters" wins over "filter". If neither key exists, the condition is null.
                rasterParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
                rasterParams.setRelation("Intersects");
                rasterParams.setTargetPath(targetPath);
                rasterParams.setTargetName(shareDataApplyDetail.getObjectname());
                params.add(rasterParams);
            }else {
                // Children are fetched by the parent's district id and code, capped at 10000
                // items. An empty list ends this branch without adding anything.
                List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(districtItemDTO.getDistrictId(),
                        null, districtItemDTO.getCode(), "", false, 10000);
                // This folder is not created here. It appears only if a descendant emits and calls
                // mkdirs.
                String tempPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode()))
                        .toFile().getAbsolutePath();
                for (DistrictItemDTO childDistrictItem : childDistrictItems) {
                    getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
                }
            }
        }else {
            // Free-extent mode writes the file directly under parentPath with no district folder,
            // and it does not create parentPath.
            String suffix = getExportSuffix(shareDataApplyDetail);
            String targetPath = Paths.get(parentPath, suffix.isEmpty() ? shareDataApplyDetail.getObjectname() : shareDataApplyDetail.getObjectname() + "." + suffix)
                    .toFile().getAbsolutePath();
            ExportTaskRasterParams rasterParams = new ExportTaskRasterParams();
            rasterParams.setFormat(getExportFormat(shareDataApplyDetail));
            rasterParams.setSrid(4490);
            rasterParams.setTargetSrid(4490);
            rasterParams.setDatasetId(targetDatasetId);
            rasterParams.setType(ExportTypeEnum.GEOMETRY);

            // 设置导出原始文件参数
            boolean exportOriginal = paramJson.containsKey("exportRasterOriginalFiles") ?
                paramJson.getBoolean("exportRasterOriginalFiles") : false;
            rasterParams.setExportRasterOriginalFiles(exportOriginal);

            // 设置采样间隔参数
            if (paramJson.containsKey("sampleInterval")) {
                rasterParams.setSampleInterval(paramJson.getDouble("sampleInterval"));
            }

            // 合并所有的extent范围
            if (!paramJson.containsKey("extent") || paramJson.getJSONArray("extent").size() == 0){
                throw new RuntimeException("空间范围不存在");
            }
            String inputGeometry = UnionGeometry(paramJson.getJSONArray("extent"));

            // 获取影像数据的空间范围并计算与geometry的交集
            String intersectionGeometry = getIntersectionWithRasterExtent(targetDatasetId, inputGeometry);
            rasterParams.setGeometry(intersectionGeometry);

            rasterParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
            rasterParams.setRelation("Intersects");
            rasterParams.setTargetPath(targetPath);
            rasterParams.setTargetName(shareDataApplyDetail.getObjectname());
            params.add(rasterParams);
        }
    }

    /**
     * Union多个geometry为一个
     *
     * @param jsonArray 包含多个WKT字符串的JSON数组
     * @return 合并后的WKT字符串
     */
    private String UnionGeometry(JSONArray jsonArray) {
        // Stays null until the first entry that parses into a geometry.
        IGeometry unionGeo = null;

        // 如果只有一个，直接返回字符串
        if (jsonArray.size() == 1) {
            // A single entry is returned as given, without parsing or validation.
            return jsonArray.getString(0);
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            String geoWkt = jsonArray.getString(i);
            // Entries that createGeometry cannot parse return null and are skipped. For example,
            // ["A", bad, "C"] yields the union of A and C.
            IGeometry geo = GeometryFunc.createGeometry(geoWkt);

            if (geo != null) {
                if (unionGeo != null) {
                    unionGeo = unionGeo.union(geo);
                } else {
                    unionGeo = geo;
                }
            }
        }

        if (unionGeo == null) {
            // Reached only when no entry at all produced a geometry.
            throw new RuntimeException("范围合并错误");
        }

        return unionGeo.toWkt();
    }

    /**
     * 获取行政区域的最小外包矩形WKT
     *
     * @param districtItemId 行政区域ID
     * @return 最小外包矩形的WKT字符串
     */
    private String getDistrictBoundingBoxWkt(Long districtItemId) {
        // 获取行政区域的几何形状（可能是任意形状）
        IGeometry geometry = districtService.getDistrictItemGeometry(districtItemId);
        if (geometry == null) {
            throw new RuntimeException("无法获取行政区划几何信息");
        }

        // 获取最小外包矩形（envelope）
        IGeometry boundingBox = geometry.getEnvelope();
        // The envelope spans the geometry's min and max x and y. An L-shaped district therefore
        // becomes the full rectangle around both arms.
        return boundingBox.toWkt();
    }

    /**
     * 获取影像数据的空间范围，并与输入geometry计算交集
     *
     * @param datasetId 数据集ID
     * @param inputGeometryWkt 输入的geometry WKT字符串
     * @return 交集的geometry WKT字符串
     */
    private String getIntersectionWithRasterExtent(String datasetId, String inputGeometryWkt) {
        // Every failure inside, including the messages thrown below, is rethrown with a
        // "计算范围交集时出错" prefix and the original as cause.
        try {
            // 获取数据集信息
            DatasetDTO datasetDTO = dataSourceService.getDatasetDetailWithoutPwd(datasetId);
            if (datasetDTO == null) {
                throw new RuntimeException("无法获取数据集信息: " + datasetId);
            }

            // 获取影像数据的空间范围
            ExtentDTO extentDTO = null;
            // Only mosaic and raster dataset types expose an extent. Any other type leaves
            // extentDTO null.
            if (datasetDTO instanceof MosaicDatasetDTO) {
                extentDTO = ((MosaicDatasetDTO) datasetDTO).getExtent();
            } else if (datasetDTO instanceof RasterDatasetDTO) {
                extentDTO = ((RasterDatasetDTO) datasetDTO).getExtent();
            }

            // Without an extent the input area is used unclipped.
            if (extentDTO == null) {
                // 如果无法获取影像范围，返回原始geometry
                return inputGeometryWkt;
            }

            // 构建影像范围的WKT字符串（2D）
            String rasterExtentWkt = toWkt2D(extentDTO);
            // toWkt2D returns null when any bound is missing, which StringUtils.isEmpty treats as
            // empty, so the input is returned unclipped.
            if (StringUtils.isEmpty(rasterExtentWkt)) {
                return inputGeometryWkt;
            }

            // 创建几何对象
            IGeometry inputGeometry = GeometryFunc.createGeometry(inputGeometryWkt);
            IGeometry rasterExtent = GeometryFunc.createGeometry(rasterExtentWkt);

            if (inputGeometry == null || rasterExtent == null) {
                throw new RuntimeException("几何对象创建失败");
            }

            // 计算交集
            IGeometry intersection = inputGeometry.intersection(rasterExtent);
            // An empty overlap is an error rather than an empty export.
            if (intersection == null || intersection.isEmpty()) {
                throw new RuntimeException("输入范围与影像数据范围没有交集");
            }

            return intersection.toWkt();

        } catch (Exception e) {
            throw new RuntimeException("计算范围交集时出错: " + e.getMessage(), e);
        }
    }

    /**
     * 将ExtentDTO转换为2D WKT字符串
     *
     * @param extentDTO 空间范围对象
     * @return 2D WKT字符串
     */
    private String toWkt2D(ExtentDTO extentDTO) {
        // All four bounds must be present. Otherwise null tells the caller to skip clipping.
        if (extentDTO == null || extentDTO.getXmin() == null || extentDTO.getYmin() == null ||
            extentDTO.getXmax() == null || extentDTO.getYmax() == null) {
            return null;
        }
        // Builds a closed ring of five points, ending back at the first corner, with %f giving six
        // decimals. Example: bounds 100, 20, 110, 30 give "POLYGON((100.000000 20.000000,
        // 110.000000 20.000000, 110.000000 30.000000, 100.000000 30.000000, 100.000000
        // 20.000000))".
        return String.format("POLYGON((%f %f, %f %f, %f %f, %f %f, %f %f))",
                extentDTO.getXmin(), extentDTO.getYmin(),
                extentDTO.getXmax(), extentDTO.getYmin(),
                extentDTO.getXmax(), extentDTO.getYmax(),
                extentDTO.getXmin(), extentDTO.getYmax(),
                extentDTO.getXmin(), extentDTO.getYmin());
    }

    /**
     * Returns null only for empty params. A missing "exportFormat" throws.
     */
    private ExportRasterFormatEnum getExportFormat(ZyfxObjectApply shareDataApplyDetail){
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            return null;
        }

        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null && paramJson.containsKey("exportFormat")){
            // Matching ignores case, so "GRID" maps to GRID, and unknown names fall back to TIFF.
            switch (paramJson.getString("exportFormat").toLowerCase()){
                case "tiff":
                    return ExportRasterFormatEnum.TIFF;
                case "image":
                    return ExportRasterFormatEnum.IMAGE;
                case "grid":
                    return ExportRasterFormatEnum.GRID;
                default:
                    return ExportRasterFormatEnum.TIFF;
            }
        }else {
            throw new RuntimeException("不包含exportFormat字段");
        }
    }

    /**
     * Mirrors getExportFormat case by case, so format and file extension always agree. Callers
     * reach it only with non-empty params, so it never returns null there.
     */
    private String getExportSuffix(ZyfxObjectApply shareDataApplyDetail){
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            return null;
        }

        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null && paramJson.containsKey("exportFormat")){
            switch (paramJson.getString("exportFormat").toLowerCase()){
                case "tiff":
                    return "tiff";
                case "image":
                    return "img";
                case "grid":
                    // Grid gets an empty suffix, which tells callers to use the bare object name
                    // as the file name.
                    return "";
                default:
                    return "tiff";
            }
        }else {
            throw new RuntimeException("不包含exportFormat字段");
        }
    }
}
