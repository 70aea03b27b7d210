/*
 * Turns a user's natural-language question into a spatial filter, which is a WKT shape plus an
 * inside or outside relation, and keeps it in the tool context. getGeometry first returns a result
 * already stored under KEY_MESSAGE_GEOMETRY. Failing that, it uses WKT strings supplied in the
 * context. Only when neither exists does it render SCHEMA_PROMPT, ask the chat client for JSON,
 * strip wrappers with AIReturnContentUtil and map the answer onto AiReturnResult. A place-name
 * answer is resolved and optionally buffered through PoiUtil, and a district answer through
 * DistrictService. The result is stored in the context after the switch, so later calls that share
 * the context skip the model.
 */
package com.garralin.ns.ai.tool.util;

import cn.hutool.core.lang.Dict;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateUtil;
import cn.hutool.json.JSONObject;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.dto.query.FilterDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.adf.dms.datasource.util.SpatailQueryUtil;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.tool.aigeometry.AiGeometryToolCallResult;
import com.garralin.ns.ai.tool.location.LocationResultDTO;

import lombok.Data;

import java.util.List;
import java.util.function.Consumer;

/**
 * 从自然语言中提取空间范围的工具
 *
 */
public class AIGeometryToolUtil {

    /**
     * Context key for the cached final result; if it is present, getGeometry returns at once
     * without calling the model or messageConsumer.
     */
    private static final String KEY_MESSAGE_GEOMETRY = "KEY_MESSAGE_GEOMETRY";

    /**
     * Context key for a caller-supplied list of WKT strings; a non-empty list bypasses the model
     * entirely.
     */
    private static final String TOOL_CALL_GEOMETRY_WKT="geometryList";
    /**
     * Context key for the relation name, read back through SpatialRelationType.valueOf, so it must
     * be an exact constant name; it defaults to Intersects.
     */
    private static final String TOOL_CALL_GEOMETRY_RELATION="relation";


    /**
     * 获取空间范围，使用历史消息中已经处理的数据
     * @param message
     * @param aiToolContext
     * @param messageConsumer
     * @return
     */
    public static AiGeometryToolCallResult getGeometry(String message, AiToolContext aiToolContext, Consumer<AiMessage> messageConsumer) {
        //判断当前上下文中是否已经处理过
        if (aiToolContext.containsKey(KEY_MESSAGE_GEOMETRY)) {
            return aiToolContext.get(KEY_MESSAGE_GEOMETRY, AiGeometryToolCallResult.class);
        }

        AiGeometryToolCallResult geometryResult = null;
        // This path is not cached under KEY_MESSAGE_GEOMETRY and sends no message to
        // messageConsumer.
        List<String> wkts = aiToolContext.getList(TOOL_CALL_GEOMETRY_WKT, String.class);
        if (wkts != null && wkts.size() > 0) {
            geometryResult = new AiGeometryToolCallResult();
            geometryResult.setIsXzq(false);
            FilterDTO filterDTO = new FilterDTO();
            filterDTO.setGeometryList(wkts);
            geometryResult.setShape(SpatailQueryUtil.getFilterGeometry(filterDTO).toWkt());
            String relation = aiToolContext.getOrDefault(TOOL_CALL_GEOMETRY_RELATION, String.class, SpatialRelationType.Intersects.name()).toString();
            // valueOf throws IllegalArgumentException for text that is not an exact constant name,
            // such as a lower-case "intersects".
            geometryResult.setRelationType(SpatialRelationType.valueOf(relation));

            return geometryResult;
        }

        // The question fills the ${question} placeholder, so the model sees the schema followed by
        // the user's text.
        String prompt = SCHEMA_PROMPT.render(Dict.create().set("question", message));

        //自然语言调用模型得到 查空间范围内可用空间 的提示词
        long start = System.currentTimeMillis();
        //获取大模型client
        AiChatClient chatClient = aiToolContext.getChatClient();
        AiChatResult chatResult = chatClient.chat(prompt, aiToolContext);
        System.out.println("自然转空间范围耗时："+(System.currentTimeMillis()-start));
        // Think blocks are removed first and markdown fences second, leaving only the JSON object
        // for the parser on the next lines.
        String sqlQuery = AIReturnContentUtil.removeThink(chatResult.getContent());
        //处理大模型可能带的json标识
        sqlQuery = AIReturnContentUtil.removeJson(sqlQuery);
        JSONObject jsonObject = new JSONObject(sqlQuery);
        AiReturnResult aiReturnResult = jsonObject.toBean(AiReturnResult.class);
        // If addressType is missing, the String switch throws NullPointerException. '无' and
        // unknown values fall to default, leaving geometryResult null.
        switch (aiReturnResult.getAddressType()) {
            case "地名地址":
                List<LocationResultDTO> pois = PoiUtil.getLocations(aiReturnResult.getAddress());
                // Returning here skips the cache, so a later call in the same context asks the
                // model again.
                if (pois.size() == 0) {
                    return null;
                }
                // Only the first POI is used. When both radii are 0, a point gets a 1000 m buffer,
                // labelled "(1000米范围内)", and any other shape is used as it is.
                if(aiReturnResult.getEndRadius()==0&&aiReturnResult.getStartRadius()==0&&pois.get(0).getShape().toUpperCase().startsWith("POINT")){
                    //点状目标无指定半径，默认加1000米缓冲区
                    aiReturnResult.setStartRadius(1000);
                }
                //暂时处理情形，根据第一个地名地址找配置相关信息
                String geometry= (aiReturnResult.getEndRadius()==0&&aiReturnResult.getStartRadius()==0)
                        ? pois.get(0).getShape()
                        : PoiUtil.getBufferWkt(pois.get(0), aiReturnResult.getStartRadius(), aiReturnResult.getEndRadius());
                geometryResult = new AiGeometryToolCallResult();
                String strBuffer="";
                // The label shows the radii and relation. For example, start 200, end 500 and 范围内
                // give "(200米-500米范围内)", while end 500 alone gives "(500米范围内)".
                if (aiReturnResult.getEndRadius()>0 && aiReturnResult.getStartRadius() > 0) {
                    strBuffer=String.format("(%s米-%s米%s)", aiReturnResult.getStartRadius(), aiReturnResult.getEndRadius(), aiReturnResult.getRelation());
                } else if (aiReturnResult.getEndRadius()>0) {
                    strBuffer=String.format("(%s米%s)", aiReturnResult.getEndRadius(), aiReturnResult.getRelation());
                } else if (aiReturnResult.getStartRadius()>0) {
                    strBuffer=String.format("(%s米%s)", aiReturnResult.getStartRadius(), aiReturnResult.getRelation());
                }
                geometryResult.setIsXzq(false);
                geometryResult.setAddress(pois.get(0).getAddress() + strBuffer);
                // Location is always the first POI's lon/lat point, while shape may be its
                // outline, the point itself, or a buffer built from it.
                geometryResult.setLocation(PoiUtil.getWkt(pois.get(0)));
                geometryResult.setShape(geometry);
                geometryResult.setName(pois.get(0).getName());
                // Only 范围外 selects Disjoint; 范围内 and any other text give Intersects.
                geometryResult.setRelationType(aiReturnResult.relation.equalsIgnoreCase("范围外")? SpatialRelationType.Disjoint:SpatialRelationType.Intersects);
                if (messageConsumer != null) {
                    messageConsumer.accept(new AiToolMessage(geometryResult, "已获取到空间范围"));
                }
                break;
            case "行政区":
                DistrictService districtService = SpringContextUtil.getBean(DistrictService.class);
                // The model's address is passed as the district lookup value, which the prompt
                // asks to be a standard district code.
                DistrictItemDTO districtItemDTO = districtService.getDistrictItemDetail(null, aiReturnResult.getAddress());

                geometryResult = new AiGeometryToolCallResult();
                geometryResult.setIsXzq(true);
                geometryResult.setName(districtItemDTO.getName());
                geometryResult.setAddress(districtItemDTO.getName());
                // The district's full boundary is used as returned; the model's radii are ignored
                // in this branch.
                geometryResult.setShape(districtService.getDistrictItemGeometry(districtItemDTO.getId()).toWkt());
                geometryResult.setLocation(PoiUtil.getWkt(districtItemDTO.getCenterX(), districtItemDTO.getCenterY()));
                geometryResult.setRelationType(aiReturnResult.relation.equalsIgnoreCase("范围外")? SpatialRelationType.Disjoint:SpatialRelationType.Intersects);

                if (messageConsumer != null) {
                    messageConsumer.accept(new AiToolMessage(geometryResult, "已获取到空间范围"));
                }
                break;
            default:
                break;
        }

        // The result is cached for the rest of the context's life and is returned as is by the
        // first branch of later calls.
        aiToolContext.put(KEY_MESSAGE_GEOMETRY, geometryResult);
        return geometryResult;
    }

    /**
     * Built once when the class loads. The JSON keys it asks for match the fields of
     * AiReturnResult that toBean fills.
     */
    private static final Template SCHEMA_PROMPT = TemplateUtil.createEngine(new TemplateConfig())
            .getTemplate("从用户的自然语言中提取出查询空间范围，按以下json格式输出，不要包含任何解释性语言。\n" +
                    "{\n" +
                    "\"address\": \"字符型，必填，填写地名地址或行政区代码（若adderssType为'行政区'，需转换为标准政区编码）\",\n" +
                    "\"addressType\": \"枚举型，必填，可选值：'地名地址'/'行政区'/'无'\",\n" +
                    "\"startRadius\": \"整型，必填，第一缓冲区起始半径（单位：米，非米单位将自动换算）\",\n" +
                    "\"endRadius\": \"整型，必填，第二缓冲区结束半径（单位：米，非米单位将自动换算，值大于第一缓冲区半径），当只有一个缓冲区半径时，值为0\",\n" +
                    "\"relation\": \"枚举型，必填，可选值：'范围内'/'范围外'\"\n" +
                    "}\n" +
                    "用户问题:${question}");


    /**
     * Radii are primitive ints, so a key missing from the model's JSON leaves 0, which the
     * place-name branch reads as "no radius".
     */
    @Data
    private static class AiReturnResult{
        /** 地名地址/行政区 */
        private String address;
        /** 地名地址 行政区 */
        private String addressType;
        /** 距离 西城区北海公园北门 距离 6，如果 西城区北海公园 距离 7 再 到 北海公园北门 距离 8 ， 表示7,8 ，如果 5-8，表示5,8 */
        private int startRadius;
        /**
         * Outer radius in metres; the prompt sets it to 0 when only one radius is given.
         */
        private int endRadius;
        /** 范围内/范围外 */
        private String relation;
    }
}
