/*
 * Turns an approved object apply into export task units. getInstance picks the implementing bean
 * by dataset type, and the other static helpers read the apply's JSON params for the extent
 * district and the district level. getDatasetTypeEnumByName maps a stored type name to the enum
 * that both getInstance and getExportType switch on. Both accept only FeatureClass, MosaicDataset,
 * TileDataset and DatumDataset. The helpers fetch beans through SpringContextUtil, so they need
 * the Spring context to be running.
 */
package com.garralin.ns.zyfx.service;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictLevelDTO;
import com.garralin.adf.dms.datasource.dto.district.DmDistrictDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.service.impl.export.DatumDataTaskParamsServiceImpl;
import com.garralin.ns.zyfx.service.impl.export.RasterDataTaskParamsServiceImpl;
import com.garralin.ns.zyfx.service.impl.export.TileDataTaskParamsServiceImpl;
import com.garralin.ns.zyfx.service.impl.export.VectorDataTaskParamsServiceImpl;
import com.garralin.webstore.export.constant.ExportDataTypeEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;

import java.util.List;

public interface ExportTaskParamsService {

    /**
     * Implemented by each bean that getInstance returns; it gets the output path and the apply and
     * builds the task units from them.
     */
    List<ExportCustomTaskUnitDTO> toExportTaskLayerParams(String outputPath, ZyfxObjectApply shareDataApplyDetail);

    /**
     * Returns null when the apply or its params are empty, so a missing limit is allowed. Params
     * that parse but lack an "extent" key throw instead. The extent string is resolved within
     * whichever district set from districtService.list() has isDefault set; findAny picks one if
     * several do.
     */
    static DistrictItemDTO getTargetDistrictItemDTO(ZyfxObjectApply shareDataApplyDetail){
        if(shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            return null;
        }

        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if(paramJson == null || !paramJson.containsKey("extent")){
            throw new RuntimeException("不包含extent行政区限制字段");
        }

        DistrictService districtService = SpringContextUtil.getBean(DistrictService.class);
        DmDistrictDTO dmDistrictDTO = districtService.list().stream().filter(f -> f.getIsDefault()).findAny().orElse(null);
        return districtService.getDistrictItemDetail(dmDistrictDTO.getId(), paramJson.getString("extent"));
    }

    /**
     * Casts getDetail() to ZyfxDataset, so the detail must hold a dataset or a ClassCastException
     * follows.
     */
    static String getRealDatasetId(ZyfxObjectDetail shareDataApplyDetail){
        ZyfxDataset ZyfxDataset = ((ZyfxDataset) shareDataApplyDetail.getDetail());
        return ZyfxDataset.getDataid();
    }

    /**
     * Unknown and every other value reach default and throw with the type's description; a null
     * argument fails in the switch itself.
     */
    static ExportTaskParamsService getInstance(DatasetTypeEnum datasetTypeEnum){
        switch (datasetTypeEnum){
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
     * Matches constant names ignoring case, e.g. "featureclass" gives FeatureClass. Null or
     * unmatched names give Unknown rather than throwing, which leaves the rejection to getInstance
     * or getExportType.
     */
    static DatasetTypeEnum getDatasetTypeEnumByName(String name){
        for(DatasetTypeEnum item : DatasetTypeEnum.values()) {
            if(item.name().equalsIgnoreCase(name)) {
                return item;
            }
        }

        return DatasetTypeEnum.Unknown;
    }

    /**
     * Same four cases as getInstance, mapped to the export library's data type.
     */
    static ExportDataTypeEnum getExportType(DatasetTypeEnum datasetTypeEnum){
        switch (datasetTypeEnum){
            case FeatureClass:
                return ExportDataTypeEnum.Vector;
            case MosaicDataset:
                return ExportDataTypeEnum.Raster;
            case TileDataset:
                return ExportDataTypeEnum.Tile;
            case DatumDataset:
                return ExportDataTypeEnum.Datum;
            default:
                throw new RuntimeException("暂不支持该数据类型的提取：" + datasetTypeEnum.getDesc());
        }
    }
    /**
     * Unlike getTargetDistrictItemDTO, empty params throw here. orgType is parsed as a short and
     * compared with each level index of the default district set. For example, orgType "2" returns
     * 2 only if a level with index 2 exists; otherwise it throws naming the value.
     */
    static int getTargetXzqDistrictLevel(ZyfxObjectApply shareDataApplyDetail){
        if(shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())){
            throw new RuntimeException("申请数据订单数据有误");
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if(paramJson == null || !paramJson.containsKey("orgType")){
            throw new RuntimeException("不包含orgType字段");
        }
        DistrictService districtService = SpringContextUtil.getBean(DistrictService.class);
        DmDistrictDTO defaultDistrictDTO = districtService.list().stream().filter(f -> f.getIsDefault()).findAny().orElse(null);
        List<DistrictLevelDTO> districtLevelDTOS = districtService.getDistrictLevels(defaultDistrictDTO.getId());
        DistrictLevelDTO levelDTO = districtLevelDTOS.stream().filter(f -> f.getIndex().equals(Short.parseShort(paramJson.getString("orgType")))).findAny().orElse(null);
        if(levelDTO == null){
            throw new RuntimeException("不存在行政区划级别：" + paramJson.getString("orgType"));
        }

        return levelDTO.getIndex().shortValue();
    }
}
