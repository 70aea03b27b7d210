/*
 * Builds a vector export task unit from one share-data application detail. It resolves the target
 * district, target level and real dataset id through static helpers on ExportTaskParamsService. It
 * then descends the district tree recursively to the target level. Each district at that level
 * gets its own folder and exactly one vector parameter object. That object carries the clip flag,
 * format, district geometry, filter and field mapping. All objects collect in one list, which is
 * wrapped in a DTO named after the data name.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.service.datacenter.ExportTaskParamsService;
import com.garralin.webstore.export.constant.ExportVectorFormatEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskVectorParams;
import com.garralin.webstore.export.params.ExportVectorFieldsMath;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 导出矢量参数转ExportCustomTaskUnitDTO
 */
@Service("share4VectorDataTaskParamsServiceImpl")
public class VectorDataTaskParamsServiceImpl implements ExportTaskParamsService {

    /**
     * Supplies child districts for the descent and the geometry of each target district.
     */
    @Autowired
    private DistrictService districtService;

    @Override
    public ExportCustomTaskUnitDTO toExportTaskLayerParams(String outputPath, ShareDataApplyDetail shareDataApplyDetail) {
        DistrictItemDTO targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
        int targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);
        // The recursive call fills this list in place. If no district at the target level is
        // reached, the list stays empty.
        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(shareDataApplyDetail);
        getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId, targetLevel, outputParams);
        ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
        taskUnitDTO.setName(shareDataApplyDetail.getDataName());
        taskUnitDTO.setTaskLayerParamsList(outputParams);
        return taskUnitDTO;
    }


    /**
     * @param parentPath           生成的父级目录路径
     * @param districtItemDTO      行政区业务对应实体
     * @param shareDataApplyDetail 资源申请详情
     * @param targetDatasetId      导出的目标数据集id
     * @param targetOrgLevel       导出的目标行政区级别
     * @param params               子节点参数
     */
    private void getExportTaskLayerParams(String parentPath, DistrictItemDTO districtItemDTO,
                                          ShareDataApplyDetail shareDataApplyDetail, String targetDatasetId, int targetOrgLevel, List<ExportTaskLayerParams> params) {
        // A level match emits one parameter object and stops the descent. A mismatch recurses into
        // the children.
        if (districtItemDTO.getLevelIndex().shortValue() == targetOrgLevel) {
            // The folder is named name_code and resolved to an absolute path. For example,
            // district "A" with code 110000 under /out gives /out/A_110000.
            String targetPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode())).toFile().getAbsolutePath();
            File targetFile = new File(targetPath);
            // mkdirs creates missing ancestors as well, so intermediate tree folders appear only
            // when a target district is reached.
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // The export format text is appended unchanged as the extension: "shp" on data "roads"
            // gives roads.shp. The enum mapping below is case-insensitive, but this extension
            // keeps the original case.
            targetPath = Paths.get(targetPath, shareDataApplyDetail.getDataName() + "." + shareDataApplyDetail.getExportFormat()).toFile().getAbsolutePath();
            ExportTaskVectorParams vectorParams = new ExportTaskVectorParams();
            // Clipping is on only when the clip value equals 1.
            vectorParams.setClip(shareDataApplyDetail.getClip() == 1);
            vectorParams.setFormat(getExportFormat(shareDataApplyDetail));
            vectorParams.setDatasetId(targetDatasetId);
            // The district boundary is sent as WKT and combined with the "Intersects" relation to
            // select features.
            vectorParams.setGeometry(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
            vectorParams.setCondition(shareDataApplyDetail.getFilter());
            vectorParams.setRelation("Intersects");
            vectorParams.setTargetPath(targetPath);
            vectorParams.setTargetName(shareDataApplyDetail.getDataName());
            // A null field list is passed when no fields were requested.
            vectorParams.setExportFields(getExportFields(shareDataApplyDetail));
            params.add(vectorParams);
        } else {
            // Children are listed by this item's district id and code.
            List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(districtItemDTO.getDistrictId(), null, districtItemDTO.getCode(), "", false, 10000);
            // Child folders nest under this district's folder, so the output mirrors the district
            // tree.
            String tempPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode())).toFile().getAbsolutePath();
            for (DistrictItemDTO childDistrictItem : childDistrictItems) {
                getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
            }
        }
    }

    /**
     * 取导出字段
     *
     * @param shareDataApplyDetail 资源申请详情
     * @return List<ExportVectorFieldsMath> 字段
     */
    private List<ExportVectorFieldsMath> getExportFields(ShareDataApplyDetail shareDataApplyDetail) {
        // StrUtil.isEmpty is true for both null and "". Either case returns null rather than an
        // empty list.
        if (StrUtil.isEmpty(shareDataApplyDetail.getFields())) {
            return null;
        }
        // The split does not trim. "a, b" gives "a" and " b", and "a,,b" keeps an empty name,
        // while trailing empty entries are dropped. Each name maps to itself as both source and
        // target.
        String[] fieldStrs = shareDataApplyDetail.getFields().split(",");
        List<ExportVectorFieldsMath> fields = new ArrayList<>();
        for (String fieldStr : fieldStrs) {
            ExportVectorFieldsMath vectorFieldsMath = new ExportVectorFieldsMath();
            vectorFieldsMath.setSourceField(fieldStr);
            vectorFieldsMath.setTargetField(fieldStr);
            fields.add(vectorFieldsMath);
        }
        return fields;
    }

    /**
     * 输出格式枚举转换
     *
     * @param shareDataApplyDetail 资源申请详情
     */
    private ExportVectorFormatEnum getExportFormat(ShareDataApplyDetail shareDataApplyDetail) {
        // Matching is case-insensitive, so "SHP" also gives SHAPEFILE. Unknown text falls back to
        // SHAPEFILE, and a null format throws NullPointerException.
        switch (shareDataApplyDetail.getExportFormat().toLowerCase()) {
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
    }
}
