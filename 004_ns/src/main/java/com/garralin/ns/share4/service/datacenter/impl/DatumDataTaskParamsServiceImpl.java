/*
 * Builds the export task unit for one datum data apply detail. It resolves the target district and
 * the real dataset id through static helpers on ExportTaskParamsService. It then creates a folder
 * named after that district under the output path. Finally it returns a unit holding exactly one
 * ExportTaskDatumParams, clipped by the district's boundary and filtered by the detail's
 * condition. No sub-districts are visited.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.service.datacenter.ExportTaskParamsService;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskDatumParams;
import com.garralin.webstore.export.params.ExportTaskLayerParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("share4DatumDataTaskParamsServiceImpl")
public class DatumDataTaskParamsServiceImpl implements ExportTaskParamsService {

    @Autowired
    private DistrictService districtService;

    @Override
    public ExportCustomTaskUnitDTO toExportTaskLayerParams(String outputPath, ShareDataApplyDetail shareDataApplyDetail) {

        // The district supplies the folder name (name and code) and, through its id, the clipping
        // geometry used below.
        DistrictItemDTO targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);

        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(shareDataApplyDetail);
        // Only one params entry is produced, so the unit's list always has a size of one.
        ExportTaskDatumParams taskDatumParams = getExportTaskLayerParams(
                outputPath,
                targetDistrictItemDTO,
                shareDataApplyDetail,
                realDatasetId
        );
        outputParams.add(taskDatumParams);

        ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
        taskUnitDTO.setName(shareDataApplyDetail.getDataName());
        taskUnitDTO.setTaskLayerParamsList(outputParams);
        return taskUnitDTO;
    }


    /**
     * Creates the district folder as a side effect, then returns params whose target path is that
     * folder; the file name comes separately from targetName.
     */
    private ExportTaskDatumParams getExportTaskLayerParams(String parentPath,
                                                             DistrictItemDTO districtItemDTO,
                                                             ShareDataApplyDetail shareDataApplyDetail,
                                                             String targetDatasetId) {
        // For example, parentPath "/out" with district name "A" and code "110000" gives
        // "/out/A_110000"; getPath keeps a relative parentPath relative.
        String targetPath = Paths.get(
                parentPath,
                String.format("%s_%s", districtItemDTO.getName(),districtItemDTO.getCode())
        ).toFile().getPath();
        File targetFile = new File(targetPath);
        // The folder is made before the task is returned so the exporter can write into it; an
        // existing folder is reused as is.
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        ExportTaskDatumParams datumParams = new ExportTaskDatumParams();
        datumParams.setDatasetId(targetDatasetId);
        // The district boundary is fetched by item id and passed as WKT; with relation
        // "Intersects" below, features that touch or cross the boundary are selected.
        datumParams.setGeometry(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
        // The detail's filter is passed through unchanged as the attribute condition, in addition
        // to the spatial one.
        datumParams.setCondition(shareDataApplyDetail.getFilter());
        datumParams.setRelation("Intersects");
        datumParams.setTargetPath(targetPath);
        datumParams.setTargetName(shareDataApplyDetail.getDataName());

        return datumParams;
    }
}
