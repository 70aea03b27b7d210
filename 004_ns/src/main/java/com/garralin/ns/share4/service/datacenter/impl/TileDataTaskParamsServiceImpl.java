/*
 * Builds a tile export task unit from one share-data application detail. It first resolves the
 * target district, the target district level and the real dataset id through static helpers on
 * ExportTaskParamsService. It then walks the district tree recursively from that district down to
 * the target level. For each district reached at that level, it creates a folder and appends one
 * tile parameter object per tile level to a shared list. The list is finally wrapped in a DTO
 * named after the data name.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.service.datacenter.ExportTaskParamsService;
import com.garralin.webstore.export.constant.ExportTileFormatEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskTileParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("share4TileDataTaskParamsServiceImpl")
public class TileDataTaskParamsServiceImpl implements ExportTaskParamsService {

    /**
     * Used for two calls: listing a district's children during the descent, and fetching a target
     * district's geometry.
     */
    @Autowired
    private DistrictService districtService;

    @Override
    public ExportCustomTaskUnitDTO toExportTaskLayerParams(String outputPath, ShareDataApplyDetail shareDataApplyDetail) {
        DistrictItemDTO targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
        int targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);
        // The recursive call fills this list in place. If no branch reaches the target level, the
        // unit carries an empty list.
        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(shareDataApplyDetail);
        getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId, targetLevel, outputParams);
        ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
        taskUnitDTO.setName(shareDataApplyDetail.getDataName());
        taskUnitDTO.setTaskLayerParamsList(outputParams);
        return taskUnitDTO;
    }


    /**
     * 沿行政区树逐级向下，为目标级别的每个行政区生成切片导出参数
     * 1. 导出的目录按树的上级目录命名规范（即名称+编码），导出的文件名称取名称
     * 2. 仅处理级别等于目标级别的对应树枝，每个切片级别生成一条参数
     * @param parentPath 生成的父级目录路径
     * @param districtItemDTO 行政区业务对应实体
     * @param shareDataApplyDetail 资源申请详情
     * @param targetDatasetId 导出的目标数据集id
     * @param targetOrgLevel 导出的目标行政区级别
     * @param params 子节点参数
     */
    private void getExportTaskLayerParams(String parentPath, DistrictItemDTO districtItemDTO,
                                                 ShareDataApplyDetail shareDataApplyDetail, String targetDatasetId, int targetOrgLevel, List<ExportTaskLayerParams> params) {
        // The level index is narrowed to short before it is compared. A match emits parameters and
        // stops the descent. A mismatch recurses into the children, so a branch that never matches
        // adds nothing.
        if (districtItemDTO.getLevelIndex().shortValue() == targetOrgLevel) {
            // The folder is named name_code. For example, district "A" with code 110000 under /out
            // gives /out/A_110000.
            String targetPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode())).toFile().getPath();
            File targetFile = new File(targetPath);
            // mkdirs also creates every missing ancestor. Intermediate tree folders therefore
            // appear only here, when a target district is reached.
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // MBTiles targets a single file with a .mbtiles extension. Every other format gets a
            // path named after the data name with no extension.
            if (getExportFormat(shareDataApplyDetail) == ExportTileFormatEnum.MBTiles) {
                targetPath = Paths.get(targetPath, shareDataApplyDetail.getDataName() + ".mbtiles").toFile().getAbsolutePath();
            } else {
                targetPath = Paths.get(targetPath, shareDataApplyDetail.getDataName()).toFile().getAbsolutePath();
            }
            // The geometry is fetched once per district as WKT and shared by all of that
            // district's tile-level entries.
            String districtItemGeometry = districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt();

            // Holds every level from min to max inclusive. For example, min 3 and max 5 give [3,
            // 4, 5]. If min is greater than max, the list is empty and the loop below adds
            // nothing.
            final List<Integer> levels = new ArrayList<Integer>() {{
                for (int i = shareDataApplyDetail.getMinLevel(); i <= shareDataApplyDetail.getMaxLevel(); i++) {
                    add(i);
                }
            }};

            // Each tile level gets one entry. With min 3 and max 5, three entries share the levels
            // list, path, geometry and filter, and differ only in level.
            for (int i = shareDataApplyDetail.getMinLevel(); i <= shareDataApplyDetail.getMaxLevel(); i++) {
                ExportTaskTileParams tileParams = new ExportTaskTileParams();
                tileParams.setLevel(i);
                tileParams.setLevels(levels);
                tileParams.setFormat(getExportFormat(shareDataApplyDetail));
                tileParams.setDatasetId(targetDatasetId);
                tileParams.setGeometry(districtItemGeometry);
                tileParams.setCondition(shareDataApplyDetail.getFilter());
                // Tiles are selected by intersection with the district geometry.
                tileParams.setRelation("Intersects");
                tileParams.setTargetPath(targetPath);
                tileParams.setTargetName(shareDataApplyDetail.getDataName());
                params.add(tileParams);
            }
        } else {
            // Children are looked up by this item's district id and code.
            List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(districtItemDTO.getDistrictId(),null, districtItemDTO.getCode(), "", false, 10000);
            // Child folders nest under this district's name_code folder, so the output mirrors the
            // tree, for example /out/P_1/C_2/X_3.
            String tempPath = Paths.get(parentPath, String.format("%s_%s", districtItemDTO.getName(), districtItemDTO.getCode())).toFile().getPath();
            for (DistrictItemDTO childDistrictItem : childDistrictItems) {
                getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
            }
        }
    }

    /**
     * The format text is lowercased, so "ArcGIS紧凑型" matches "arcgis紧凑型". Unknown text falls back
     * to Guobiao. A null format throws NullPointerException.
     */
    private ExportTileFormatEnum getExportFormat(ShareDataApplyDetail shareDataApplyDetail) {
        switch (shareDataApplyDetail.getExportFormat().toLowerCase()) {
            case "国标离散型":
                return ExportTileFormatEnum.Guobiao;
            case "arcgis离散型":
                return ExportTileFormatEnum.ArcGISExploded;
            case "arcgis紧凑型":
                return ExportTileFormatEnum.ArcGISCompact;
            case "mbtiles紧凑型":
                return ExportTileFormatEnum.MBTiles;
            default:
                return ExportTileFormatEnum.Guobiao;
        }
    }
}
