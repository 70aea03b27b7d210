/*
 * Builds export layer descriptions for an extraction entry whose extent is a WKT geometry rather
 * than region codes, giving one layer per table id and placing every output under a folder named
 * after the apply. createLayer returns a map keyed by table index in which every layer carries its
 * own clip, exportType and Blocks geometry. createTaskParams returns a JSON object whose layers
 * hold only dataset, format, filter, fields and output details, with the geometry, clip flag and
 * vector export type set once at the top level.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.share.constant.EnumExtractTaskType;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceApplyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("RestVectorDataExtractServiceImpl")
public class RestVectorDataExtractServiceImpl extends RestVectorDataExtractBaseServiceImpl{

    /**
     *  生成数据抽取图层
     * @param dataExtract
     * @param restServiceApplyInfo 服务申请条目
     * @return
     */
    @Override
    public HashMap<Object,Object> createLayer(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) throws Exception{

        HashMap<Object,Object> layers = new HashMap<>();
        // Blank table ids or names give an empty map; tableNames is read by the tableIds index, so
        // it needs at least as many entries in the same order.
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

                HashMap<Object, Object> layer = new HashMap<>();
                // Keys are the table index, so they run from 0 to tableIds.length - 1.
                layers.put(i, layer);
                Map<String, Object> Block = new HashMap<>() ;
                List<Map<String,Object>> Blocks = new ArrayList<>();
                // Each layer gets its own one-element Blocks list holding the whole extent as WKT,
                // with spatial reference id "4490" as a string; the same geometry is repeated for
                // every table.
                Block.put("WKT", dataExtract.getExtent());
                Block.put("WKID","4490");
                Blocks.add(Block);
                layer.put("Blocks", Blocks);

                layer.put("exportType", dataExtract.getDataType());
                layer.put("clip", dataExtract.getClip() == 1 ? true : false);
                layer.put("sourceDatasetId", tableIds[i]);
                layer.put("format", dataExtract.getFormat());
                if (ObjectUtil.isNotEmpty(filterObject) && StrUtil.isNotBlank(filterObject.getString(tableIds[i]))) {
                    layer.put("filter", filterObject.getString(tableIds[i]));
                }
                if (ObjectUtil.isNotEmpty(fieldObject) && StrUtil.isNotBlank(fieldObject.getString(tableIds[i])) && !"*".equals(fieldObject.getString(tableIds[i]))) {
                    // A blank or "*" entry omits fields so all fields are exported; any other list
                    // is split into an array, even a single field.
                    layer.put("fields", fieldObject.getString(tableIds[i]).split(","));
                }
                // No per-region folder is used; e.g. apply "demo", table "roads", format shp gives
                // /demo/roads.shp.
                layer.put("outPath", File.separator+restServiceApplyInfo.getName() + File.separator + tableNames[i]+"."+dataExtract.getFormat());
                layer.put("outName",tableNames[i]);
            }
        }
        return layers;
    }

    @Override
    public JSONObject createTaskParams(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) {

        JSONObject jsonObject = new JSONObject();
        List<Map<String,Object>> layers = new ArrayList<>(8);

        // Blank table ids or names leave layers empty, but Blocks, clip and exportType are still
        // written.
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


                Map<String, Object> layer= new HashMap<>(8);

                layer.put("sourceDatasetId", tableIds[i]);
                layer.put("format", dataExtract.getFormat());
                if (ObjectUtil.isNotEmpty(filterObject) && StrUtil.isNotBlank(filterObject.getString(tableIds[i]))) {
                    layer.put("filter", filterObject.getString(tableIds[i]));
                }
                if (ObjectUtil.isNotEmpty(fieldObject) && StrUtil.isNotBlank(fieldObject.getString(tableIds[i])) && !"*".equals(fieldObject.getString(tableIds[i]))) {
                    // One field stays a string, several become an array.
                    layer.put("fields",fieldObject.getString(tableIds[i]).contains(",") ? fieldObject.getString(tableIds[i]).split(",") : fieldObject.getString(tableIds[i]));
                }
                layer.put("outPath",File.separator+restServiceApplyInfo.getName() + File.separator + tableNames[i]+"."+dataExtract.getFormat());
                layer.put("outName",tableNames[i]);
                layers.add(layer);

            }
        }

        jsonObject.put("layers",layers);

        // The geometry is written once for the whole task rather than per layer as in createLayer.
        List<Map<String,Object>> Blocks = new ArrayList<>();
        Map<String, Object> Block = new HashMap<>() ;
        Block.put("WKT", dataExtract.getExtent());
        Block.put("WKID","4490");
        Blocks.add(Block);
        jsonObject.put("Blocks",Blocks);
        jsonObject.put("clip",dataExtract.getClip() == 1 ? true : false);
        jsonObject.put("exportType", EnumExtractTaskType.Vector.value);

        return jsonObject;
    }


}
