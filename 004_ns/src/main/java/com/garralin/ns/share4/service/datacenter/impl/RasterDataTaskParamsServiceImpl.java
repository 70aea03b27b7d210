/*
 * Builds the export task unit for a raster data apply detail. It starts from the applied district
 * and walks down the district tree until it reaches items whose level index equals the target
 * level. Each such item gets one ExportTaskRasterParams, and all of them are appended to the same
 * list passed down the recursion. The folders nest to mirror the district path. The file name and
 * raster format both come from the detail's export format string.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.service.datacenter.ExportTaskParamsService;
import com.garralin.webstore.export.constant.ExportRasterFormatEnum;
import com.garralin.webstore.export.constant.ExportTypeEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskRasterParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("share4RasterDataTaskParamsServiceImpl")
public class RasterDataTaskParamsServiceImpl implements ExportTaskParamsService {

    @Autowired
    private DistrictService districtService;

    @Override
    public ExportCustomTaskUnitDTO toExportTaskLayerParams(String outputPath, ShareDataApplyDetail shareDataApplyDetail) {
        DistrictItemDTO targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
        // Recursion stops only at districts whose level index equals this value; items above it
        // are expanded into their children.
        int targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);

        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(shareDataApplyDetail);
        // Fills outputParams in place instead of returning a value; a branch whose items run out
        // before reaching the target level adds nothing.
        getExportTaskLayerParams(
                outputPath,
                targetDistrictItemDTO,
                shareDataApplyDetail,
                realDatasetId,
                targetLevel,
                outputParams
        );

        ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
        taskUnitDTO.setName(shareDataApplyDetail.getDataName());
        taskUnitDTO.setTaskLayerParamsList(outputParams);
        return taskUnitDTO;
    }

    /**
     * Recursive step: either emits one params entry for this district or recurses into its
     * children, with parentPath growing by one "<name>_<code>" segment per level.
     */
    private void getExportTaskLayerParams(String parentPath,
                                          DistrictItemDTO districtItemDTO,
                                          ShareDataApplyDetail shareDataApplyDetail,
                                          String targetDatasetId,
                                          int targetOrgLevel,
                                          List<ExportTaskLayerParams> params) {
        // Compares the level index's short value with the int target, so an item matches only on
        // exact equality.
        if (districtItemDTO.getLevelIndex().shortValue() == targetOrgLevel) {
            String targetPath = Paths.get(
                    parentPath,
                    String.format("%s_%s", districtItemDTO.getName(),districtItemDTO.getCode())
            ).toFile().getAbsolutePath();
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // From here targetPath names a file rather than the folder: "<dataName>.<suffix>".
            // With the grid format the suffix is empty, so the name is just "<dataName>".
            String suffix = getExportSuffix(shareDataApplyDetail);
            // Example: folder "/out/P_11/C_1101", data name "roads" and format "image" give
            // "/out/P_11/C_1101/roads.img".
            targetPath = Paths.get(targetPath,
                    suffix.isEmpty() ? shareDataApplyDetail.getDataName() : shareDataApplyDetail.getDataName()+"."+suffix
                    ).toFile().getAbsolutePath();

            ExportTaskRasterParams rasterParams = new ExportTaskRasterParams();
            // Format and suffix are read from the same string, so an unknown value yields TIFF
            // here and "tiff" as the suffix, keeping the two consistent.
            rasterParams.setFormat(getExportFormat(shareDataApplyDetail));
            // The SRID is fixed at 4490 for every raster task, whatever the source dataset.
            rasterParams.setSrid(4490);
            rasterParams.setDatasetId(targetDatasetId);
            // GEOMETRY type pairs with the district WKT and "Intersects" relation set below to
            // clip the raster by the boundary.
            rasterParams.setType(ExportTypeEnum.GEOMETRY);
            rasterParams.setGeometry(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
            rasterParams.setCondition(shareDataApplyDetail.getFilter());
            rasterParams.setRelation("Intersects");
            rasterParams.setTargetPath(targetPath);
            rasterParams.setTargetName(shareDataApplyDetail.getDataName());
            params.add(rasterParams);
        } else {
            // The items returned for this district's code are treated as the next level down; each
            // is recursed into with the same target level and shared list.
            List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(
                    districtItemDTO.getDistrictId(),
                    null,
                    districtItemDTO.getCode(),
                    "",
                    false,
                    10000);
            // This intermediate folder is not created here; it appears only when a descendant at
            // the target level calls mkdirs on its full path, which also creates missing parents.
            String tempPath = Paths.get(
                    parentPath,
                    String.format("%s_%s", districtItemDTO.getName(),districtItemDTO.getCode())
            ).toFile().getPath();
            for (DistrictItemDTO childDistrictItem : childDistrictItems) {
                getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
            }
        }

    }

    /**
     * Matching is case-insensitive, so "TIFF", "Tiff" and "tiff" all give TIFF; any value other
     * than the three cases falls back to TIFF.
     */
    private ExportRasterFormatEnum getExportFormat(ShareDataApplyDetail shareDataApplyDetail){
        switch (shareDataApplyDetail.getExportFormat().toLowerCase()){
            case "tiff":
                return ExportRasterFormatEnum.TIFF;
            case "image":
                return ExportRasterFormatEnum.IMAGE;
            case "grid":
                return ExportRasterFormatEnum.GRID;
        }

        return ExportRasterFormatEnum.TIFF;
    }

    /**
     * "image" maps to the "img" extension and "grid" to an empty suffix, which the caller turns
     * into a bare data name; other values give "tiff".
     */
    private String getExportSuffix(ShareDataApplyDetail shareDataApplyDetail){
        switch (shareDataApplyDetail.getExportFormat().toLowerCase()){
            case "tiff":
                return "tiff";
            case "image":
                return "img";
            case "grid":
                return "";
        }

        return "tiff";
    }

}
