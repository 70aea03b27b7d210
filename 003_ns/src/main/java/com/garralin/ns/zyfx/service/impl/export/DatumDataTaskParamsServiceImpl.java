/*
 * Turns an object application's JSON params into a one-element list of export task units whose
 * single entry describes which dataset to extract and within which geometry. The object's detail
 * supplies the real dataset id. The params decide the spatial filter: when "range" is present and
 * not 1, the supplied "extent" WKT strings are used (merged into one if there are several). When
 * "range" is absent or equals 1, the application's district geometry is used instead and the
 * export goes to a per-district subfolder. The unit is named after the object.
 */
package com.garralin.ns.zyfx.service.impl.export;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.service.ExportTaskParamsService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskDatumParams;
import com.garralin.webstore.export.params.ExportTaskLayerParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatumDataTaskParamsServiceImpl implements ExportTaskParamsService {

    @Autowired
    private DistrictService districtService;

    @Autowired
    private ZyfxObjectService zyfxObjectService;

    @Override
    public List<ExportCustomTaskUnitDTO> toExportTaskLayerParams(String outputPath, ZyfxObjectApply shareDataApplyDetail) {

        // Missing application or params yields null rather than an empty list.
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());

        // In the extent case this stays null, and the extent branch below never reads it.
        DistrictItemDTO targetDistrictItemDTO = null;
        // The district is resolved when range is 1 or absent, the cases that select the district
        // branch later.
        if (paramJson != null && (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1))) {
            targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
        }

        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        // The object detail serves only to resolve the dataset id that the export reads from.
        ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(shareDataApplyDetail.getObjectid(), false, false);
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(zyfxObjectDetail);
        ExportTaskDatumParams taskDatumParams = getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId);
        ((List) outputParams).add(taskDatumParams);

        //导出任务单元名称定为对象名称
        ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
        taskUnitDTO.setName(shareDataApplyDetail.getObjectname());
        taskUnitDTO.setTaskLayerParamsList(outputParams);

        // The result always holds exactly one unit wrapping exactly one datum entry.
        List<ExportCustomTaskUnitDTO> taskUnitDTOs = new ArrayList<>();
        taskUnitDTOs.add(taskUnitDTO);

        return taskUnitDTOs;
    }

    private ExportTaskDatumParams getExportTaskLayerParams(String parentPath,
                                                           DistrictItemDTO districtItemDTO,
                                                           ZyfxObjectApply shareDataApplyDetail,
                                                           String targetDatasetId) {

        // The params are parsed again here, so this method can be called with only the application
        // and the resolved district.
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson == null) {
            throw new RuntimeException("不包含params信息");
        }

        // Extent branch, for example with range 2.
        if (paramJson.containsKey("range") && !paramJson.getInteger("range").equals(1)) {
            // The output goes straight into the parent path, with no subfolder and no directory
            // creation, unlike the district branch.
            String targetPath = Paths.get(parentPath).toFile().getAbsolutePath();
            ExportTaskDatumParams datumParams = new ExportTaskDatumParams();
            datumParams.setDatasetId(targetDatasetId);
            // A missing or empty "extent" array aborts the whole export.
            if (paramJson.containsKey("extent") && paramJson.getJSONArray("extent").size() != 0) {
                datumParams.setGeometry(UnionGeometry(paramJson.getJSONArray("extent")));
            } else {
                throw new RuntimeException("空间范围不存在");
            }
            // "filters" takes precedence over "filter". Neither is required in this branch, so the
            // condition may be null.
            datumParams.setCondition(paramJson.containsKey("filters") ?
                    paramJson.getString("filters") : paramJson.getString("filter"));
            datumParams.setRelation("Intersects");
            datumParams.setTargetPath(targetPath);
            datumParams.setTargetName(shareDataApplyDetail.getObjectname());
            return  datumParams;
        } else {
            // This branch can only proceed when the caller resolved a district.
            if (districtItemDTO == null) {
                throw new RuntimeException("行政区划信息不存在");
            }

            // This branch demands a "filter" or "filters" key, from which the condition is taken.
            if (!paramJson.containsKey("filter") && !paramJson.containsKey("filters")) {
                throw new RuntimeException("不包含filter过滤字段");
            }

            // Each district gets its own folder, e.g. name "Alpha" with code "001" gives
            // parentPath/Alpha_001.
            String targetPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode())).toFile().getAbsolutePath();
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            ExportTaskDatumParams datumParams = new ExportTaskDatumParams();
            datumParams.setDatasetId(targetDatasetId);
            // The spatial filter is the district's stored boundary, converted to WKT.
            datumParams.setGeometry(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
            datumParams.setCondition(paramJson.containsKey("filters") ?
                    paramJson.getString("filters") : paramJson.getString("filter"));
            datumParams.setRelation("Intersects");
            datumParams.setTargetPath(targetPath);
            datumParams.setTargetName(shareDataApplyDetail.getObjectname());
            return  datumParams;
        }
    }

    /**
     * Builds one WKT from several. A single entry is returned verbatim without parsing. Otherwise
     * each entry is parsed, any that fail to parse (null) are skipped, and the rest are unioned
     * one after another. For three entries where the second fails, the result is the union of the
     * first and the third.
     */
    private String UnionGeometry(JSONArray jsonArray) {
        IGeometry unionGeo = null;
        if (jsonArray.size() == 1) {
            return jsonArray.getString(0);
        }
        for (int i=0; i<jsonArray.size(); i++) {
            String geoWkt = jsonArray.getString(i);
            IGeometry geo = GeometryFunc.createGeometry(geoWkt);
            if (geo != null) {
                if (unionGeo != null) {
                    unionGeo = unionGeo.union(geo);
                } else {
                    unionGeo = geo;
                }
            }
        }
        // Reached only when no entry parsed, which is reported as a range-merge error.
        if (unionGeo == null) {
            throw new RuntimeException("范围合并错误");
        }
        return unionGeo.toWkt();
    }
}
