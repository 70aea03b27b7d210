/*
 * Turns an extraction entry whose extent is a comma-separated list of region codes into export
 * layer descriptions, one per table per region at the requested level. For each code the region is
 * fetched from the region analysis engine and walked down through its children recursively until
 * regions whose level equals the entry's ogrType are reached, and every region passed on the way
 * adds a "name_code" folder to the output path. createLayer fills a map keyed 0, 1, 2 and so on,
 * while createTaskParams fills a list and wraps it with the clip flag and the vector export type.
 * Each call shares one accumulator across all listed codes, so their layers end up together.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.share.constant.EnumExtractTaskType;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.sys.service.IRegionAnalysisEngineService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("RestVectorDataExtractByXZQServiceImpl")
public class RestVectorDataExtractByXZQServiceImpl extends RestVectorDataExtractBaseServiceImpl{

    /**
     * Resolves region codes within the entry's region group and lists each region's direct
     * children; both walks depend on it.
     */
    @Autowired
    private IRegionAnalysisEngineService regionAnalysisEngineService; //行政区分析引擎

    /**
     * 生成数据抽取图层
     * @param dataExtract
     * @param restServiceApplyInfo 服务申请条目
     * @return
     */
    @Override
    public HashMap<Object,Object> createLayer(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) throws Exception{


        String xzqStr = dataExtract.getExtent();
        // Each comma-separated entry starts its own walk, e.g. "01,02" starts two; the path root
        // is the separator followed by the apply name.
        String[] xzqArr = xzqStr.split(",");

        HashMap<Object,Object> layers = new HashMap<>();
        String parentPath = File.separator + restServiceApplyInfo.getName();
        for (String xzqCode : xzqArr) {
            //根据行政区代码获取行政区对象
            Region region = regionAnalysisEngineService.getRegion(dataExtract.getXzqGroup(), xzqCode);
            // The shared layers map collects results from every starting code, so its keys keep
            // counting across codes.
            getOutputLayer(region, parentPath, dataExtract, layers);
        }
        return layers;
    }

    /**
     *  递归，找到该行政区下面的某一级下的所有行政区
     * @param region
     * @param parentPath
     * @param dataExtract 抽取条目
     * @param layers
     * @throws Exception
     */
    private void getOutputLayer(Region region, String parentPath, RestDataExtractInfo dataExtract, HashMap<Object, Object> layers) throws Exception {

        // 设置的抽取行政区级别 等于要抽取的级别
        if (region.getLevel() == dataExtract.getOgrType()){
            // Leaf step of the walk, reached only when the region level equals ogrType; layers are
            // made only if both table ids and table names are set, and tableNames is read by the
            // tableIds index, so it needs at least as many entries in the same order.
            if (StrUtil.isNotBlank(dataExtract.getTableIds()) && StrUtil.isNotBlank(dataExtract.getTableNames())) {

                String[] tableIds = dataExtract.getTableIds().split(",");
                String[] tableNames = dataExtract.getTableNames().split(",");

                // Fields and filters are JSON objects keyed by table id, e.g. {"t1":"name,area"};
                // when blank they stay empty, so the lookups below find nothing.
                JSONObject fieldObject = new JSONObject();
                JSONObject filterObject = new JSONObject();
                if (StrUtil.isNotBlank(dataExtract.getFields())) {
                    fieldObject = JSONObject.parseObject(dataExtract.getFields());
                }

                if (StrUtil.isNotBlank(dataExtract.getFilters())) {
                    filterObject = JSONObject.parseObject(dataExtract.getFilters());
                }

                for (int i = 0; i < tableIds.length; i++) {
                    HashMap<Object, Object> layer = new HashMap<>();
                    // The key is the current map size, so keys run 0, 1, 2 without gaps across
                    // regions and recursion levels; the layer is stored first and filled
                    // afterwards through the same reference.
                    layers.put(layers.size(), layer);
                    layer.put("exportType", dataExtract.getDataType());
                    // Only a clip value of 1 enables clipping; any other value gives false.
                    layer.put("clip", dataExtract.getClip() == 1 ? true : false);
                    layer.put("sourceDatasetId", tableIds[i]);
                    layer.put("format", dataExtract.getFormat());
                    if (ObjectUtil.isNotEmpty(filterObject) && StrUtil.isNotBlank(filterObject.getString(tableIds[i]))) {
                        layer.put("filter", filterObject.getString(tableIds[i]));
                    }
                    // A field list of "*" writes no fields key, so all fields are exported; any
                    // other list is always split into an array, even a single field.
                    if (ObjectUtil.isNotEmpty(fieldObject) && StrUtil.isNotBlank(fieldObject.getString(tableIds[i])) && !"*".equals(fieldObject.getString(tableIds[i]))) {
                        layer.put("fields", fieldObject.getString(tableIds[i]).split(","));
                    }

                    // The switch is case-sensitive with no default, so "SHP" or any unlisted
                    // format leaves the layer without outPath. Example: apply "demo", walk from
                    // region A code 01 down to B code 0101, table "roads": gdb gives
                    // /demo/A_01/B_0101.gdb, shp gives /demo/A_01/B_0101/roads.shp, tiff or image
                    // gives /demo/A_01/B_0101.
                    switch (dataExtract.getFormat()){
                        case "gdb":
                        case "mdb":
                            layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + "." +  dataExtract.getFormat());
                            break;
                        case "shp":
                            layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + File.separator + tableNames[i] + "." +  dataExtract.getFormat());
                            break;
                        case "tiff":
                        case "image":
                            layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode());
                            break;
                    }

                    layer.put("outName", tableNames[i]);
                    // Six-digit codes get six zeros appended to reach twelve digits, e.g. 110101
                    // becomes 110101000000; codes of any other length pass through unchanged.
                    if(region.getCode().length() == 6){
                        layer.put("xzqCode",region.getCode()+"000000");
                    }else{
                        layer.put("xzqCode",region.getCode());
                    }
                    layer.put("xzqSchema", dataExtract.getXzqGroup());
                }
            }
        }else{
            //获取该级行政区
            List<Region> regions = regionAnalysisEngineService.getChildren(dataExtract.getXzqGroup(), region.getCode());
            // No children means the requested level can't be reached below this region, so it
            // contributes no layers.
            if(CollectionUtil.isEmpty(regions)){
                return;
            }

            // 下一级文件路径
            if (StringUtils.isNotBlank(region.getName())){
                // A region with a blank name adds no folder, so its children write directly under
                // the parent's path; getOutputLayers adds the folder regardless.
                parentPath = parentPath + File.separator + region.getName() + "_" +region.getCode();
            }


            //遍历，递归获取图层属性
            for (Region childRegion : regions) {
                // parentPath was reassigned locally, so all siblings at this level share the
                // extended path and the caller's path is unaffected.
                getOutputLayer(childRegion, parentPath, dataExtract, layers);
            }
        }

    }

    @Override
    public JSONObject createTaskParams(RestDataExtractInfo dataServiceTask, RestServiceApplyInfo restServiceApplyInfo) throws Exception{

        // Builds the task JSON from the same region walk, with clip and exportType set once at the
        // top level rather than on each layer.
        JSONObject jsonObject = new JSONObject();

        String xzqStr = dataServiceTask.getExtent();
        String[] xzqArr = xzqStr.split(",");

        List<Map<String,Object>> layers = new ArrayList<>();
        String parentPath = File.separator + restServiceApplyInfo.getName();
        for (String xzqCode : xzqArr) {
            //根据行政区代码获取行政区对象
            Region region = regionAnalysisEngineService.getRegion(dataServiceTask.getXzqGroup(), xzqCode);
            getOutputLayers(region, parentPath, dataServiceTask, layers);
        }
        jsonObject.put("layers",layers);
        jsonObject.put("clip",dataServiceTask.getClip() == 1 ? true : false);
        // exportType here is always the vector task type, not the entry's dataType that
        // createLayer copies onto each layer.
        jsonObject.put("exportType", EnumExtractTaskType.Vector.value);
        return jsonObject;
    }

    /**
     *  递归，找到该行政区下面的某一级下的所有行政区
     * @param region
     * @param parentPath
     * @param dataExtract 抽取条目
     * @param layers
     * @throws Exception
     */
    private void getOutputLayers(Region region,String parentPath,RestDataExtractInfo dataExtract,List<Map<String,Object>> layers) throws Exception {

        // 设置的抽取行政区级别 等于要抽取的级别
        if (region.getLevel() == dataExtract.getOgrType()){

            if (StrUtil.isNotBlank(dataExtract.getTableIds()) && StrUtil.isNotBlank(dataExtract.getTableNames())) {
                String[] tableIds = dataExtract.getTableIds().split(",");
                String[] tableNames = dataExtract.getTableNames().split(",");

                JSONObject fieldObject = new JSONObject();
                JSONObject filterObject = new JSONObject();
                if (StrUtil.isNotBlank(dataExtract.getFields())) {
                    fieldObject = JSONObject.parseObject(dataExtract.getFields());
                }

                if (StrUtil.isNotBlank(dataExtract.getFilters())) {
                    filterObject = JSONObject.parseObject(dataExtract.getFilters());
                }

                for (int i = 0; i < tableIds.length; i++) {

                    // Unlike getOutputLayer, these layers carry no exportType or clip;
                    // createTaskParams sets those once.
                    Map<String, Object> layer = new HashMap(8);

                    layer.put("sourceDatasetId", tableIds[i]);
                    layer.put("format", dataExtract.getFormat());

                    if (ObjectUtil.isNotEmpty(filterObject) && StrUtil.isNotBlank(filterObject.getString(tableIds[i]))) {
                        layer.put("filter", filterObject.getString(tableIds[i]));
                    }
                    if (ObjectUtil.isNotEmpty(fieldObject) && StrUtil.isNotBlank(fieldObject.getString(tableIds[i])) && !"*".equals(fieldObject.getString(tableIds[i]))) {
                        // A single field stays a plain string and only a comma-containing list
                        // becomes an array, unlike getOutputLayer, which always splits.
                        layer.put("fields", fieldObject.getString(tableIds[i]).contains(",") ? fieldObject.getString(tableIds[i]).split(",") : fieldObject.getString(tableIds[i]));
                    }

                    // Matching ignores case, using Locale.ROOT so the result doesn't depend on the
                    // server locale, yet the path keeps the format as written; only gdb, mdb and
                    // shp get an outPath here, tiff and image get none.
                    switch (dataExtract.getFormat().toLowerCase(Locale.ROOT)) {
                        case "gdb":
                        case "mdb":
                            layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + "." + dataExtract.getFormat());
                            break;
                        case "shp":
                            layer.put("outPath", parentPath + File.separator + region.getName() + "_" + region.getCode() + File.separator + tableNames[i] + "." + dataExtract.getFormat());
                            break;
                    }

                    layer.put("outName",tableNames[i]);
                    if(region.getCode().length() == 6){
                        layer.put("xzqCode",region.getCode()+"000000");
                    }else{
                        layer.put("xzqCode",region.getCode());
                    }
                    layer.put("xzqSchema",dataExtract.getXzqGroup());
                    // Layers are appended in walk order: starting codes in extent order, children
                    // in the order the engine returns them, tables in tableIds order.
                    layers.add(layer);

                }
            }
        }else{

            //获取该级行政区
            List<Region> regions = regionAnalysisEngineService.getChildren(dataExtract.getXzqGroup(), region.getCode());
            if(CollectionUtil.isEmpty(regions)){
                return;
            }
            // The folder is added even when the region name is blank, giving a segment that starts
            // with "_".
            parentPath = parentPath+File.separator+region.getName()+"_"+region.getCode();
            //遍历，递归获取图层属性
            for (Region childRegion : regions) {
                getOutputLayers(childRegion, parentPath, dataExtract, layers);
            }
        }
    }
}
