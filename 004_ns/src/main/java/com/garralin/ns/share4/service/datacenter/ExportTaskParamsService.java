/*
 * Builds export parameters for one data-application detail: getInstance picks an implementation
 * bean by the detail's data type, and that bean's toExportTaskLayerParams produces the task unit
 * for a given output path. The static helpers fetch Spring beans through SpringContextUtil on each
 * call, because an interface's static methods have no injected fields. Both district helpers start
 * from the district set flagged as default, then resolve either the detail's area limit or its
 * administrative level.
 */
package com.garralin.ns.share4.service.datacenter;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictLevelDTO;
import com.garralin.adf.dms.datasource.dto.district.DmDistrictDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.service.datacenter.impl.DatumDataTaskParamsServiceImpl;
import com.garralin.ns.share4.service.datacenter.impl.RasterDataTaskParamsServiceImpl;
import com.garralin.ns.share4.service.datacenter.impl.TileDataTaskParamsServiceImpl;
import com.garralin.ns.share4.service.datacenter.impl.VectorDataTaskParamsServiceImpl;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;

import java.util.List;

/**
 * 各数据类型导出参数类
 *
 */
public interface ExportTaskParamsService {

    /**
     * 构建数据明细的导出参数
     * @param outputPath
     * @param applyDetailDO
     * @return
     */
    ExportCustomTaskUnitDTO toExportTaskLayerParams(String outputPath, ShareDataApplyDetail applyDetailDO);


    /**
     * 构建行政区划参数
     * @param applyDetailDO
     * @return
     */
    static DistrictItemDTO getTargetDistrictItemDTO(ShareDataApplyDetail applyDetailDO) {

        DistrictService districtService = SpringContextUtil.getBean(DistrictService.class);
        // This needs at least one district flagged as default; when several are flagged, findAny
        // may return any of them.
        DmDistrictDTO dmDistrictDTO = districtService.list().stream().filter(f -> f.getIsDefault())
                .findAny().orElse(null);
        // Resolves the detail's xzqLimit within that default district.
        DistrictItemDTO districtItemDTO = districtService.getDistrictItemDetail(dmDistrictDTO.getId(), applyDetailDO.getXzqLimit());
        return districtItemDTO;
    }

    static ExportTaskParamsService getInstance(ShareDataApplyDetail applyDetailDO) {
        DatasetTypeEnum datasetTypeEnum = DatasetTypeEnum.getByValue(applyDetailDO.getDataType());

        // Four data types map to four implementation beans; every other type falls through to the
        // exception below.
        switch (datasetTypeEnum) {
            case FeatureClass:
                return SpringContextUtil.getBean(VectorDataTaskParamsServiceImpl.class);
            case MosaicDataset:
                return SpringContextUtil.getBean(RasterDataTaskParamsServiceImpl.class);
            case TileDataset:
                return SpringContextUtil.getBean(TileDataTaskParamsServiceImpl.class);
            case DatumDataset:
                return SpringContextUtil.getBean(DatumDataTaskParamsServiceImpl.class);
            default:
                throw new RuntimeException("暂不支持该数据类型的提取：" + datasetTypeEnum.getDesc());
        }
    }

    /**
     * 提取行政区限制参数值，如县级 -》 可提取市级和县级数据
     *
     * @param applyDetailDO
     * @return
     */
    static int getTargetXzqDistrictLevel(ShareDataApplyDetail applyDetailDO) {
        DistrictService districtService = SpringContextUtil.getBean(DistrictService.class);
        DmDistrictDTO defaultDistrictDTO = districtService.list().stream().filter(f -> f.getIsDefault())
                .findAny().orElse(null);
        List<DistrictLevelDTO> districtLevelDTOS = districtService.getDistrictLevels(defaultDistrictDTO.getId());

        // orgType must parse as a short, and it is parsed again for each level checked. For
        // example, orgType "2" selects the level whose index is 2.
        DistrictLevelDTO levelDTO = districtLevelDTOS.stream().filter(f -> f.getIndex().equals(Short.parseShort(applyDetailDO.getOrgType())))
                .findAny().orElse(null);
        // An orgType that names no level of the default district is rejected rather than given a
        // default.
        if (levelDTO == null) {
            throw new RuntimeException("不存在行政区划级别：" + applyDetailDO.getOrgType());
        }
        // This equals the parsed orgType, so "2" returns 2; the lookup above only confirms that
        // the level exists.
        return levelDTO.getIndex().shortValue();
    }

    /**
     * Returns dataId unchanged, so every caller derives the dataset id in one place.
     */
    static String getRealDatasetId(ShareDataApplyDetail applyDetailDO) {
        return applyDetailDO.getDataId();
    }
}
