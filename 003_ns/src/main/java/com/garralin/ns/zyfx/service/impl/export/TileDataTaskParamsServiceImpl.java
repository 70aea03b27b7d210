/*
 * Turns a share-data export request into tile-export task units. toExportTaskLayerParams parses
 * the request's JSON params and resolves the dataset id. When range is absent or 1, it also
 * resolves a starting district item and a target level. It passes these to the recursive
 * getExportTaskLayerParams, which fills a shared list with one ExportTaskTileParams per zoom level
 * per area. An area is either a district item reached while walking down to the target level, or a
 * single custom extent merged by UnionGeometry. The export format is read again from the params
 * for every parameter object, and each collected parameter becomes its own task unit.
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
import com.garralin.webstore.export.constant.ExportTileFormatEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import com.garralin.webstore.export.params.ExportTaskTileParams;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TileDataTaskParamsServiceImpl implements ExportTaskParamsService {
    @Autowired
    private DistrictService districtService;

    @Autowired
    private ZyfxObjectService zyfxObjectService;

    /**
     * Returns null when there is no request or no params string. Returns an empty list when
     * nothing was produced, for example when minLevel is greater than maxLevel.
     */
    @Override
    public List<ExportCustomTaskUnitDTO> toExportTaskLayerParams(String outputPath, ZyfxObjectApply shareDataApplyDetail) {
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return  null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        DistrictItemDTO targetDistrictItemDTO = null;
        int targetLevel = -1;
        // targetLevel stays -1 and the district stays null unless range is absent or 1, the cases
        // that select the district branch below.
        if (paramJson != null && (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1))) {
            targetDistrictItemDTO = ExportTaskParamsService.getTargetDistrictItemDTO(shareDataApplyDetail);
            targetLevel = ExportTaskParamsService.getTargetXzqDistrictLevel(shareDataApplyDetail);
        }
        List<ExportTaskLayerParams> outputParams = new ArrayList<>();
        // The dataset id written into every tile parameter comes from the object's detail through
        // getRealDatasetId, so this lookup has to run before the recursion starts.
        ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(shareDataApplyDetail.getObjectid(), false, false);
        String realDatasetId = ExportTaskParamsService.getRealDatasetId(zyfxObjectDetail);
        getExportTaskLayerParams(outputPath, targetDistrictItemDTO, shareDataApplyDetail, realDatasetId, targetLevel, outputParams);
        List<ExportCustomTaskUnitDTO> taskUnitDTOs = new ArrayList<>();
        if (outputParams.size() > 0){
            // Each tile parameter becomes its own task unit holding a one-element list, and every
            // unit is named after the same object. Levels 3 to 5 over two leaf districts give six
            // units.
            for (int i = 0; i < outputParams.size(); i++) {
                ExportTaskLayerParams exportTaskLayerParams = outputParams.get(i);
                ExportCustomTaskUnitDTO taskUnitDTO = new ExportCustomTaskUnitDTO();
                taskUnitDTO.setName(shareDataApplyDetail.getObjectname());
                taskUnitDTO.setTaskLayerParamsList(Arrays.asList(exportTaskLayerParams));
                taskUnitDTOs.add(taskUnitDTO);
            }
        }
        return taskUnitDTOs;
    }

    /**
     *  获取导出参数
     * @param parentPath 导出父类的路径
     * @param districtItemDTO 行政区划代码实体
     * @param shareDataApplyDetail 共享对象的导出参数请求实体
     * @param targetDatasetId 对象的数据集Id
     * @param targetOrgLevel 导出的行政区划级别
     * @param params 导出参数
     */
    private void getExportTaskLayerParams(String parentPath, DistrictItemDTO districtItemDTO, ZyfxObjectApply shareDataApplyDetail, String targetDatasetId, int targetOrgLevel, List<ExportTaskLayerParams> params) {
        // Results are appended to params rather than returned. The parent path grows by one
        // name_code folder for each district level descended, so a recursive call must receive the
        // extended path.
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return ;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null) {
            if (!paramJson.containsKey("range") || paramJson.getInteger("range").equals(1)){
                // 按行政区划切图
                //1. 先判断当前的行政处理是否已经达到了用户选取的级别（区县、乡镇，市），如果已经达到，就一个行政区划导出一个瓦片。
                //2. 如果没有达到，循环继续。
                //多级切图直接按照比例尺的级别切
                if (districtItemDTO.getLevelIndex().shortValue() >= targetOrgLevel) {
                    // The item has reached the target level or gone past it. Its folder is
                    // parentPath/name_code: parent /out with an item named A and code 101 gives
                    // /out/A_101. mkdirs also creates any missing intermediate folders left from
                    // the upper recursion levels.
                    String targetPath = Paths.get(parentPath, String.format("%s_%s",districtItemDTO.getName(),districtItemDTO.getCode())).toFile().getAbsolutePath();
                    File targetFile = new File(targetPath);
                    if (!targetFile.exists()){
                        targetFile.mkdirs();
                    }
                    // MBTiles output is a single file, objectname.mbtiles, inside the district
                    // folder. Every other format uses a path named after the object inside that
                    // folder.
                    if (getExportFormat(shareDataApplyDetail) == ExportTileFormatEnum.MBTiles) {
                        targetPath = Paths.get(targetPath, shareDataApplyDetail.getObjectname() + ".mbtiles").toFile().getAbsolutePath();
                    } else {
                        targetPath = Paths.get(targetPath, shareDataApplyDetail.getObjectname()).toFile().getAbsolutePath();
                    }
                    // The district outline is fetched once per leaf as WKT and shared by every
                    // level's parameter built below.
                    String districtItemGeometry = districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt();
                    if(!paramJson.containsKey("minLevel") || !paramJson.containsKey("maxLevel")){
                        throw new RuntimeException("不包含minLevel或maxLevel字段");
                    }
                    // Every parameter carries the full level list as well as its own level.
                    // minLevel 3 and maxLevel 5 give [3, 4, 5]. A minLevel above maxLevel gives an
                    // empty list and adds no parameters.
                    List<Integer> levels = new ArrayList<Integer>(){
                        {
                            for (int i = paramJson.getInteger("minLevel"); i <= paramJson.getInteger("maxLevel"); i++) {
                                add(i);
                            }
                        }
                    };

                    for (int i = paramJson.getInteger("minLevel"); i <= paramJson.getInteger("maxLevel"); i++) {
                        ExportTaskTileParams tileParams = new ExportTaskTileParams();
                        tileParams.setLevel(i);
                        tileParams.setLevels(levels);
                        tileParams.setFormat(getExportFormat(shareDataApplyDetail));
                        tileParams.setDatasetId(targetDatasetId);
                        tileParams.setGeometry(districtItemGeometry);
                        // A filters value takes precedence over filter. When neither key is
                        // present, the condition is null.
                        tileParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
                        tileParams.setRelation("Intersects");
                        tileParams.setTargetPath(targetPath);
                        tileParams.setTargetName(shareDataApplyDetail.getObjectname());
                        params.add(tileParams);
                    }
                }else {
                    //没有达到指定级别，继续往下走
                    List<DistrictItemDTO> childDistrictItems = districtService.getDistrictItem(districtItemDTO.getDistrictId(), null, districtItemDTO.getCode(), "", false, 10000);
                    // The item is still above the target level. Its children are fetched with its
                    // district id, its code and 10000, and each child is recursed into under the
                    // extended folder path, so the output folders mirror the district hierarchy.
                    // An item with no children adds nothing.
                    String tempPath = Paths.get(parentPath, String.format("%s_%s",districtItemDTO.getName(),districtItemDTO.getCode())).toFile().getAbsolutePath();
                    for (DistrictItemDTO childDistrictItem: childDistrictItems) {
                        getExportTaskLayerParams(tempPath, childDistrictItem, shareDataApplyDetail, targetDatasetId, targetOrgLevel, params);
                    }
                }
            }else {
                // 自定义切图范围切图
                String targetPath = Paths.get(parentPath, shareDataApplyDetail.getObjectname()).toFile().getAbsolutePath();
                // Custom range: no per-district folder is used. MBTiles replaces the path with
                // parentPath/objectname.mbtiles, and other formats keep parentPath/objectname.
                // Unlike the district branch, no directory is created here.
                if (getExportFormat(shareDataApplyDetail) == ExportTileFormatEnum.MBTiles) {
                    targetPath = Paths.get(parentPath, shareDataApplyDetail.getObjectname() + ".mbtiles").toFile().getAbsolutePath();
                }
                // The method throws when extent is missing or empty, before any level parameter is
                // built.
                if (!paramJson.containsKey("extent") || paramJson.getJSONArray("extent").size() == 0){
                    throw new RuntimeException("空间范围不存在");
                }
                //合并空间范围
                String geometry = UnionGeometry(paramJson.getJSONArray("extent"));

                if (!paramJson.containsKey("minLevel") || !paramJson.containsKey("maxLevel")){
                    throw new RuntimeException("不包含minLevel或maxLevel字段");
                }
                List<Integer> levels = new ArrayList<Integer>(){
                    {
                        for (int i = paramJson.getInteger("minLevel"); i <= paramJson.getInteger("maxLevel"); i++) {
                            add(i);
                        }
                    }
                };

                // All levels share one merged geometry and one target path.
                for (int i = paramJson.getInteger("minLevel"); i <= paramJson.getInteger("maxLevel"); i++) {
                    ExportTaskTileParams tileParams = new ExportTaskTileParams();
                    tileParams.setLevel(i);
                    tileParams.setLevels(levels);
                    tileParams.setFormat(getExportFormat(shareDataApplyDetail));
                    tileParams.setDatasetId(targetDatasetId);
                    tileParams.setGeometry(geometry);
                    tileParams.setCondition(paramJson.containsKey("filters") ? paramJson.getString("filters") : paramJson.getString("filter"));
                    tileParams.setRelation("Intersects");
                    tileParams.setTargetPath(targetPath);
                    tileParams.setTargetName(shareDataApplyDetail.getObjectname());
                    params.add(tileParams);

                }
            }
        }else {
            throw new RuntimeException("不包含params信息");
        }
    }

    /**
     * 合并空间范围
     * @param jsonArray 空间范围
     * @return 合并后的 wkt 空间范围
     */
    private String UnionGeometry(JSONArray jsonArray) {
        IGeometry unionGeo = null;
        // A single extent is returned as given, without being parsed.
        if (jsonArray.size() == 1) {
            return jsonArray.getString(0);
        }
        // Entries that createGeometry turns into null are skipped, and the rest are folded left:
        // [A, B, C] becomes (A union B) union C. If none of them parse, the method throws below.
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

    /**
     * 获取导出的文件的格式 ExportTileFormatEnum
     * @param shareDataApplyDetail 共享对象的导出参数请求实体
     * @return 导出的输出文件的格式
     */
    private ExportTileFormatEnum getExportFormat(ZyfxObjectApply shareDataApplyDetail) {
        // Returns null when there are no params. Otherwise exportFormat is required.
        if (shareDataApplyDetail == null || StringUtils.isEmpty(shareDataApplyDetail.getParams())) {
            return  null;
        }
        JSONObject paramJson = JSONObject.parseObject(shareDataApplyDetail.getParams());
        if (paramJson != null && paramJson.containsKey("exportFormat")) {
            // Lower-casing only affects Latin letters, so ArcGIS离散型 still matches its case. Any
            // unrecognised value falls back to Guobiao.
            switch (paramJson.getString("exportFormat").toLowerCase()) {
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
        }else {
            throw new RuntimeException("不包含exportFormat字段");
        }
    }
}
