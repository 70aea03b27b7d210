/*
 * Looks up one feature by its tbbh value in the first catalog node cached for the tool context. It
 * then runs the first enabled relation-analysis scheme against that feature's geometry and returns
 * both results. call drives the flow: it gets the cached nodes, calls getBaseInfo to query the
 * feature, picks a scheme from tbGLFXService, and passes the feature to getRelInfo. It then builds
 * the model-facing text from attributes renamed by wrapperResult. If any step finds nothing, call
 * returns early with a message, no result object, and the param.
 */
package com.garralin.ns.ai.tool.queryrelation;

import com.alibaba.fastjson.JSON;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogLayerQueryService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;
import com.garralin.ns.ai.tool.util.AICatalogNodeUtil;
import com.garralin.ns.onemap.glfx.dto.GLFXResultDetail;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import com.garralin.ns.onemap.glfx.service.TbGLFXService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryRelationTool extends AiBaseTool<QueryRelationToolParam, QueryRelationToolDefinition> {
    /**
     * Services are fetched through SpringContextUtil when each tool instance is constructed rather
     * than injected, so all three are fixed for the instance's lifetime.
     */
    private GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    private AppCatalogLayerQueryService appCatalogLayerQueryService = SpringContextUtil.getBean(AppCatalogLayerQueryService.class);
    private TbGLFXService tbGLFXService = SpringContextUtil.getBean(TbGLFXService.class);

    /**
     * 获取基本信息
     *
     * @param tbbh
     * @return
     */
    private DataQueryResult getBaseInfo(AiCatalogDataNodeDTO relateTable, String tbbh) {
        // 转义单引号，防止条件注入
        String querySql = String.format("tbbh='%s'", tbbh == null ? null : tbbh.replace("'", "''"));

        // Geometry must be returned because getRelInfo sends the feature's geometry as the WKT of
        // the analysis block.
        FeatureQueryFilterDTO featureQueryFilterDTO = new FeatureQueryFilterDTO();
        featureQueryFilterDTO.setReturnGeometry(true);
        featureQueryFilterDTO.setCondition(querySql);
        featureQueryFilterDTO.setNodeId(relateTable.getNodeId());

        DataQueryResult dataQueryResult = appCatalogLayerQueryService.queryData(featureQueryFilterDTO, null);

        //匹配到多个时只取第一个
        FeatureResult featureResult = dataQueryResult.getData().stream().findFirst().orElse(null);
        if (featureResult == null) {
            return null;
        }
        // The data list is replaced by a fresh list holding only the first match, with total
        // forced to 1. For example, three matches become a one-element list with total 1, so
        // callers can safely read getData().get(0).
        dataQueryResult.setData(new ArrayList<>());
        dataQueryResult.getData().add(featureResult);
        dataQueryResult.setTotal(1L);
        return dataQueryResult;
    }

    /**
     * 获取关联信息
     * @param glfx
     * @param featureResult
     * @return
     */
    private List<GLFXResultDetail> getRelInfo(TbGLFX glfx, FeatureResult featureResult) {
        //获取空间分析参数
        Map<String, Object> requestParam = new HashMap<>();
        // The analysis request always holds exactly one block under "Blocks", keyed by the
        // feature's object id, a fixed WKID string, and its geometry.
        List<Map<String, Object>> blocks = new ArrayList<>();
        Map<String, Object> block = new HashMap<>();
        block.put("DK_ID", featureResult.getObjectId());
        block.put("WKID","4490");
        block.put("WKT", featureResult.getGeometry());
        blocks.add(block);
        requestParam.put("Blocks", blocks);
        // The scheme is identified to the analysis service by its name only.
        List<GLFXResultDetail> glfxResults = tbGLFXService.analysis(requestParam, glfx.getName());
        return glfxResults;
    }

    @Override
    protected AiToolResult call(QueryRelationToolParam param) {
        // Only the first cached node is queried; any further nodes are ignored.
        List<AiCatalogDataNodeDTO> relateTables = AICatalogNodeUtil.getCatalogNodesFromCache(aiToolContext);
        if (relateTables == null || relateTables.size() == 0) {
            return new AiToolResult(String.format("未查询到关联图层"), null, param);
        }
        AiCatalogDataNodeDTO relateTable = relateTables.get(0);

        // The tbId argument is matched against the tbbh column of that node.
        DataQueryResult baseInfo = getBaseInfo(relateTable, param.getTbId());
        if (baseInfo == null) {
            return new AiToolResult(String.format("未查询到符合条件的图斑信息"), null, param);
        }

        List<TbGLFX> glfxfn = tbGLFXService.search(null);
        if (glfxfn == null || glfxfn.stream().filter(f -> f.getStatus()).count() == 0) {
            return new AiToolResult(String.format("未查询到对应的关联方案"), null, param);
        }
        // get() cannot fail here, because the check above returned early unless at least one
        // scheme has status true.
        TbGLFX relSchema = glfxfn.stream().filter(f -> f.getStatus()).findFirst().get();
        List<GLFXResultDetail> relInfo = getRelInfo(relSchema, baseInfo.getData().get(0));
        QueryRelationToolResult relationResult = new QueryRelationToolResult();
        relationResult.setBaseInfo(baseInfo);
        relationResult.setRelInfo(relInfo);
        relationResult.setRelSchema(relSchema);
        // The text for the model carries only the aliased base attributes; the relation details
        // travel in relationResult.
        String modelResult =
                String.format("已查询到图层[%s]中图斑编号为[%s]的关联信息,其中基本信息如下：%s", relateTable.getNodeName(), param.getTbId(),
                        JSON.toJSONString(wrapperResult(baseInfo.getData().get(0).getAttributes(),relateTable)));
        return new AiToolResult(modelResult, relationResult, param);
    }

    /**
     * Copies attributes whose key matches a node field name case-insensitively, storing each value
     * under that field's alias. Unmatched keys and Shape-typed fields are dropped. For example,
     * key "dlmc" matching field "DLMC" with alias A gives the entry A. If two fields share an
     * alias, the later entry overwrites the earlier. Null fields yield an empty map.
     */
    private Map<String, Object> wrapperResult(Map<String, Object> result,AiCatalogDataNodeDTO aiCatalogDataNodeDTO) {
        Map<String, Object> realResult = new HashMap<>();
        for (Map.Entry<String, Object> mapEntry : result.entrySet()) {
            if (aiCatalogDataNodeDTO.getFields()==null) {
                continue;
            }
            CatalogDataNodeFieldsDTO dataNodeFieldsDTO=aiCatalogDataNodeDTO.getFields().stream().filter(g->g.getName().toUpperCase().equals(mapEntry.getKey().toUpperCase())).findFirst().orElse(null);
            if(dataNodeFieldsDTO==null){
                continue;
            }
            // Geometry columns are left out so the raw shape is not serialized into the model
            // text.
            if(dataNodeFieldsDTO.getFieldType().intValue()==FieldType.Shape.getValue()){
                continue;
            }
            if (dataNodeFieldsDTO!=null){
                realResult.put(dataNodeFieldsDTO.getAliasName(),mapEntry.getValue());
            }
        }
        return realResult;
    }
}
