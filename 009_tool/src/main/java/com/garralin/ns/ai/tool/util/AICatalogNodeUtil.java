/*
 * Picks catalog layers that match a user request for AI tool calls and stores the outcome in the
 * AiToolContext for reuse. The first public getCatalogNodes overload filters service layer nodes
 * by keyword and exact year. The second takes a flattened list of every data node, filters it by
 * year prefix and dimension, then asks the chat model in parallel batches for a ranked JSON array
 * of positional ids, and reruns one model pass over the merged hits. The third asks the model for
 * comma-separated node ids with CATALOG_SELECT_PROMPT. All three overloads return whatever an
 * earlier call in the same context cached under KEY_MESSAGE_CATALOGNODE, and the last two also
 * reuse the flattened list under KEY_ALL_CATALOGNODE.
 */
package com.garralin.ns.ai.tool.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ConcurrentHashSet;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCompositeNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppTimingNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.catalog.service.AppCatalogService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.constant.ModelDatasetTypeEnum;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geosrv.ServiceType;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiSystemMessage;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;
import com.garralin.ns.ai.base.chat.message.AiUserMessage;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;
import com.garralin.ns.ai.tool.filterlayer.FilterLayerToolResult;
import com.garralin.ns.ai.tool.querylayer.QueryLayerToolResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * ai图层相关操作工具类
 */
@Component
@DependsOn("springContextUtil")
public class AICatalogNodeUtil {

    private static AppCatalogNodeService appCatalogNodeService = SpringContextUtil.getBean(AppCatalogNodeService.class);
    private static AppCatalogService appCatalogService = SpringContextUtil.getBean(AppCatalogService.class);

    /**
     * 消息中使用的图层信息缓存键
     */
    private final static String KEY_MESSAGE_CATALOGNODE = "KEY_MESSAGE_QUERY_CATALOGNODE";

    /**
     * 全部数据图层信息缓存键
     */
    private final static String KEY_ALL_CATALOGNODE = "KEY_ALL_CATALOGNODE";

    /**
     * 线程池
     */
    private final static ThreadPoolTaskExecutor taskExecutor = SpringContextUtil.getBean(ThreadPoolTaskExecutor.class);

    /**
     * 工具调用上下文中，图集Id的键名
     */
    private final static String TOOL_CALL_catalogId = "catalogId";

    // 仅使用表名进行过滤的提示词
    private final static String CATALOG_SELECT_PROMPT_JUSTNAME = "任务描述：请根据输入关键词对图层列表进行全文检索，筛选出相关图层并按匹配度排序\n" +
            "输入参数：\n" +
            "1、关键词：%s\n" +
            "2、图层列表(JSON格式):\n" +
            "%s\n" +
            "输出要求：\n" +
            "1、严格按照输出样例的json结构返回匹配的图层列表,\n" +
            "2、按匹配度降序排列,\n" +
            "3、支持模糊匹配(如部分匹配、同义词匹配)\n" +
            "4、不输出任何解释性语言和思考过程\n" +
            "输出样例：\n" +
            "[\n" +
            " {\n" +
            "   \"name\":\"地类图斑2019\",\n" +
            "   \"id\":\"1\"\n" +
            " }\n" +
            "]\n" +
            "}]";

    /**
     * The constants from here to RETURN_TEMPLATE_PROMPT are the separate system messages that the
     * private getCatalogNodes sends, in order: task, output rules, layer list, output example.
     */
    private final static String TASK_PROMPT = "任务描述：请根据用户输入对图层列表进行全文检索，筛选出相关图层并按匹配度排序";

    /**
     * Built once with a default TemplateConfig; ${tablelist} is filled at render time with the
     * JSON from getTableList.
     */
    private final static Template LAYER_LIST_PROMPT = TemplateUtil.createEngine(new TemplateConfig())
            .getTemplate("图层列表(json结构)：${tablelist}");

    private final static String RETURN_PROMPT = "输出要求：\n" +
            "1、严格按照输出样例的json结构返回匹配的图层列表,\n" +
            "2、按匹配度降序排列,\n" +
            "3、支持模糊匹配(如部分匹配、同义词匹配)\n" +
            "4、不输出任何解释性语言和思考过程";

    private final static Template RETURN_TEMPLATE_PROMPT = TemplateUtil.createEngine(new TemplateConfig())
            .getTemplate("输出样例(json结构)：${template}");

    /**
     * Used only by the id-list overload: the first %s takes the formatted node metadata joined by
     * ";\n " and the second takes the user question, and the model is asked to reply with real
     * node ids separated by commas, or 无 when nothing matches.
     */
    private final static String CATALOG_SELECT_PROMPT = "基于用户问题与表元数据匹配语义相关表的操作规范\n" +
            "请严格依据用户问题及表元数据，筛选最符合语义的表。执行流程如下：\n" +
            "\n" +
            "一、任务流程\n" +
            "1.优先级判断\n" +
            "\n" +
            "   - 若问题包含明确年份，则必须同时满足年份匹配与语义匹配；仅返回包含该年份的表，忽略无年份标注的表。\n" +
            "   - 支持识别多种时间范围表述：\"2010-2015年\"、\"2010至2015年\"、\"2010~2015年\",解析为2010年、2011年、2012年、2013、2014年、2015年" +
            "   - 若问题无明确年份，则年份字段不参与匹配。\n" +
            "\n" +
            "2.语义匹配\n" +
            "\n" +
            "   - 基于问题意图分析，综合评估表名、别名、标签、描述及年份的语义相关性，优先考虑精确匹配。\n" +
            "\n" +
            "3.相关性排序\n" +
            "\n" +
            "   - 按匹配强度降序排列结果。\n" +
            "\n" +
            "二、输出规范\n" +
            "    - 格式：图层ID列表（逗号分隔无空格），例：id1,id2,...\n" +
            "    - 过滤要求：严格排除无关结果，确保每个返回项与问题存在明确语义关联。\n" +
            "    - 无匹配时：返回无。\n" +
            "    - 不要输出任何的解释语言和思考过程。\n" +
            "三、元数据字段权重（语义分析优先级）\n" +
            "按以下顺序加权处理，高优先级字段不匹配时直接跳过后续评估：\n" +
            "\n" +
            "    1.表名/别名：优先精确匹配（如问题含“耕地图斑”，则匹配含“耕地图斑”的表名或别名）。\n" +
            "    2.年份：问题含明确年份时，仅匹配该年份的表（如问题为“2018年”，则排除2019年等非目标年份表）。\n" +
            "    3.描述：评估上下文关联度（如描述中隐含问题关键词的语义扩展）。\n" +
            "    4.标签：核心关键词匹配（如标签含“国土调查”需与问题意图强相关）。\n" +
            "    5.空间维度：二维/三维属性与数据类型作为辅助验证（仅用于最终结果校验，不主导匹配）。\n" +
            "四、输入数据\n" +
            "    可用表清单：\n" +
            "    %s\n" +
            "    用户问题：\n" +
            "    \"%s\"\n" +
            "五、处理示例\n" +
            "    问题：\"查找宁夏省2018年的耕地图斑数据\"\n" +
            "    匹配：dltb2018（标签含\"地类图斑、国土调查\"，描述明确关联耕地图斑及2018年国土调查）\n" +
            "   不匹配：dltb2019（语义相关但年份不匹配，违反优先级规则）";

    /**
     * Read-only lookup: returns the cached final layer list for this context, or a fresh empty
     * list when nothing is cached yet, without calling any service or model.
     */
    public static List<AiCatalogDataNodeDTO> getCatalogNodesFromCache(AiToolContext aiToolContext){
        if (aiToolContext.containsKey(KEY_MESSAGE_CATALOGNODE)) {
            return aiToolContext.getList(KEY_MESSAGE_CATALOGNODE, AiCatalogDataNodeDTO.class);
        }
        return new ArrayList<>();
    }

    /**
     * Keyword path with no model call: loads layer nodes for the context's catalog, keeps those
     * whose name or description segment contains name, then narrows to data nodes whose phase
     * exactly equals one of the comma-separated years. When the result is not empty it is reported
     * through messageConsumer as a FilterLayerToolResult, and even an empty result is cached under
     * KEY_MESSAGE_CATALOGNODE for later calls in the same context.
     */
    public static List<AppCatalogNodeDTO> getCatalogNodes(String name,String years,AiToolContext aiToolContext,Consumer<AiMessage> messageConsumer) {
        long start = System.currentTimeMillis();
        String catalogId="";
        if (aiToolContext.containsKey(KEY_MESSAGE_CATALOGNODE)) {
            return aiToolContext.getList(KEY_MESSAGE_CATALOGNODE, AppCatalogNodeDTO.class);
        }
        // catalogId stays the empty string when the context holds no catalogId or holds it as
        // null; that value goes straight to getLayerNodeList.
        if (aiToolContext.containsKey(TOOL_CALL_catalogId) && aiToolContext.get(TOOL_CALL_catalogId, String.class) != null) {
            catalogId = aiToolContext.getContext().get(TOOL_CALL_catalogId);
        }
        List<AppCatalogNodeDTO> nodeList = appCatalogNodeService.getLayerNodeList(catalogId,null);

        //第一次使用名称过滤
        nodeList = nodeList.parallelStream().filter(f->filterName(f,name)).collect(Collectors.toList());
        // The year filter runs only when years is not blank and the name filter left something,
        // e.g. years "2018,2019" keeps phase "2018" but drops "2018年"; the parts are not trimmed,
        // so "2018, 2019" yields " 2019", which matches only a phase with that leading space.
        if(StringUtils.isNotBlank(years) && !nodeList.isEmpty()){
            //将多个参数封装为一个list
            List<String> yearList = Arrays.asList(years.split(","));
            ConcurrentLinkedQueue<AppCatalogNodeDTO> tableSet = new ConcurrentLinkedQueue<>();
            // Batch size falls back to 100 when the layerSplit parameter is missing or not an
            // integer, since Integer.parseInt throws and the catch keeps the default.
            Integer size = 100;
            try {
                String split = AgiParamConfigUtil.getParam("layerSplit");
                size = Integer.parseInt(split);
            }catch (Exception e){
                System.out.println("图层拆分数量获取失败，已默认使用100作为拆分！");
            }
            //拆分成多个list
            List<List<AppCatalogNodeDTO>> tablesList = CollectionUtil.split(nodeList, size);
            // Each batch runs on the common ForkJoin pool, as no executor is passed, and only
            // AppCatalogDataNodeDTO instances can pass; results from all batches go into one
            // thread-safe queue.
            CompletableFuture[] futures = tablesList.stream().map(m -> CompletableFuture.runAsync(() -> {
                List<AppCatalogNodeDTO> collect = m.stream().filter(f ->{
                    if (f instanceof AppCatalogDataNodeDTO) {
                        return yearList.contains(((AppCatalogDataNodeDTO) f).getNodePhase());
                        }
                    return false;
                    } ).collect(Collectors.toList());
                tableSet.addAll(collect);
            })).toArray(CompletableFuture[]::new);
            // Blocks until every batch ends; a failed batch surfaces here as a
            // CompletionException. The queue fills in completion order, so the rebuilt list need
            // not keep the service's original order.
            CompletableFuture.allOf(futures).join();
            nodeList = new ArrayList<>(tableSet);
        }

        // The tool message lists every kept layer name joined by commas and is sent only when at
        // least one layer survived.
        if (!nodeList.isEmpty()) {
            FilterLayerToolResult callResult = new FilterLayerToolResult();
            callResult.setCatalogs(nodeList);
            String modelResult = String.format("找到以下符合条件的图层：%s", String.join(",", nodeList.stream().map(f -> f.getNodeName()).collect(Collectors.toList())));
            //设置工具结束消息
            AiToolMessage aiToolMessage = new AiToolMessage(callResult, modelResult);
            if (messageConsumer != null) {
                messageConsumer.accept(aiToolMessage);
            }
        }
        // Elapsed milliseconds are printed before the list is cached, and the cache write happens
        // even for an empty list, so a later call in this context returns that empty list at once.
        System.out.println("图层过滤耗时："+(System.currentTimeMillis()-start));
        //缓存此结果中最终使用的图层
        aiToolContext.put(KEY_MESSAGE_CATALOGNODE, nodeList);
        return  nodeList;
    }

    /**
     * Case-sensitive substring test: true when the node name contains keyword, or when any segment
     * of the description, split on 、 ， or ",", contains it; e.g. describe "耕地,园地" with keyword
     * "园地" matches. Both keyword and node name must be non-null.
     */
    private static boolean filterName(AppCatalogNodeDTO node,String keyword){
        if(node.getNodeName().contains(keyword)){
            return true;
        }
        if(StringUtils.isNotBlank(node.getDescribe())){
            // Because matching is done per segment, a keyword that itself spans a separator, such
            // as "耕地,园", never matches a description.
            String[] desc = node.getDescribe().split("[、，,]");
            if(Arrays.stream(desc).anyMatch(f->f.contains(keyword))){
                return true;
            }
        }
        return false;
    }

    /**
     * Model path: filters the context's flattened data nodes by year prefix and by dimension
     * label, sends the survivors to the chat model in parallel batches, merges the batch hits and
     * asks the model once more over the merged list to filter and rank it. A non-empty result goes
     * out through messageConsumer as a QueryLayerToolResult, and the result is cached under
     * KEY_MESSAGE_CATALOGNODE.
     */
    public static List<AiCatalogDataNodeDTO> getCatalogNodes(String message,String year,String dimension,AiToolContext aiToolContext,Consumer<AiMessage> messageConsumer) {
        long start = System.currentTimeMillis();
        if (aiToolContext.containsKey(KEY_MESSAGE_CATALOGNODE)) {
            return aiToolContext.getList(KEY_MESSAGE_CATALOGNODE, AiCatalogDataNodeDTO.class);
        }
        String catalogId="";
        if (aiToolContext.containsKey(TOOL_CALL_catalogId) && aiToolContext.get(TOOL_CALL_catalogId, String.class) != null) {
            catalogId = aiToolContext.getContext().get(TOOL_CALL_catalogId);
        }

        //获取全部图层信息
        List<AiCatalogDataNodeDTO> allDataNodes=null;
        // The flattened list is built at most once per context and reused by this overload and the
        // id-list overload.
        if (!aiToolContext.containsKey(KEY_ALL_CATALOGNODE)) {
            allDataNodes = getAllDataNodes(catalogId);
            aiToolContext.put(KEY_ALL_CATALOGNODE, allDataNodes);
        } else {
            allDataNodes = aiToolContext.getList(KEY_ALL_CATALOGNODE, AiCatalogDataNodeDTO.class);
        }
        List<AiCatalogDataNodeDTO> relateTables = allDataNodes;
        //获取用户问题中筛选年份特征
        if(StrUtil.isNotBlank(year)){
            //将多个参数封装为一个list
            List<String> years = Arrays.asList(year.split(","));
            // Prefix match on phase: year "2018" keeps phases "2018" and "2018年", while nodes with
            // a blank phase are always dropped once a year is given.
            relateTables = relateTables.stream().filter(f -> years.stream().anyMatch(g -> StrUtil.isNotBlank(f.getNodePhase()) && f.getNodePhase().startsWith(g))).collect(Collectors.toList());
        }
        //筛选空间维度
        if(StrUtil.isNotBlank(dimension)){
            // Compared with the labels from getDataDimension, so only 二维 or 三维, in any letter
            // case, can match; any other dimension value empties the list.
            relateTables = relateTables.stream().filter(f -> getDataDimension(f).equalsIgnoreCase(dimension)).collect(Collectors.toList());
        }

        // The model is called only when the filters left at least one node; otherwise the empty
        // list flows on to be cached without any chat call.
        if(relateTables.size()>0){
            //查询与用户问题相关的表集合
            //多线程进行大模型查询
            ConcurrentLinkedQueue<AiCatalogDataNodeDTO> tableSet = new ConcurrentLinkedQueue<>();
            // Same layerSplit lookup and fallback of 100 as in the keyword overload.
            Integer size = 100;
            try {
                String split = AgiParamConfigUtil.getParam("layerSplit");
                size = Integer.parseInt(split);
            }catch (Exception e){
                System.out.println("图层拆分数量获取失败，已默认使用100作为拆分！");
            }
            //拆分成多个list
            List<List<AiCatalogDataNodeDTO>> tablesList = CollectionUtil.split(relateTables, size);
            System.out.println("多线程获取图层，共计"+tablesList.size()+"批次 " + DateUtil.format(DateUtil.date(), "yyyy-MM-dd HH:mm:ss"));
            // Batches run on the shared Spring ThreadPoolTaskExecutor; each batch is numbered from
            // 0 on its own, so the ids the model returns are valid only inside that batch.
            CompletableFuture[] futures = tablesList.stream().map(m -> CompletableFuture.runAsync(() -> {
                tableSet.addAll(getCatalogNodes(message, aiToolContext, m));
            },taskExecutor)).toArray(CompletableFuture[]::new);
            // A batch failure is rethrown by the private helper and reaches the caller here as a
            // CompletionException. The merged queue is then turned into a new list that is
            // numbered again from 0 for the final model pass.
            CompletableFuture.allOf(futures).join();
            //进行最终整合
            relateTables = tableSet.stream().collect(Collectors.toList());
            //对列表中的数据再次进行过滤一次
            relateTables = getCatalogNodes(message, aiToolContext, relateTables);
            System.out.println(String.format("多线程查询图层完成！") +  DateUtil.format(DateUtil.date(), "yyyy-MM-dd HH:mm:ss"));
        }
        //获取符合条件的图层后
        if (relateTables.size() != 0) {
            // The tool result carries the node objects, while the model-facing text holds only
            // their names joined by commas.
            QueryLayerToolResult callResult = new QueryLayerToolResult();
            callResult.setCatalogs(relateTables);
            String modelResult = String.format("找到以下符合条件的图层：%s", String.join(",", relateTables.stream().map(f -> f.getNodeName()).collect(Collectors.toList())));
            //设置工具结束消息
            AiToolMessage aiToolMessage = new AiToolMessage(callResult, modelResult);
            if (messageConsumer != null) {
                messageConsumer.accept(aiToolMessage);
            }
        }
        System.out.println("获取相关表耗时："+(System.currentTimeMillis()-start));
        //缓存此结果中最终使用的图层
        aiToolContext.put(KEY_MESSAGE_CATALOGNODE, relateTables);
        return  relateTables;
    }

    /**
     * Asks the chat model to pick and rank nodes from srcCatalogNodes and maps the reply back by
     * position. The reply is passed through removeThink and removeJson and must form a valid JSON
     * array; otherwise the result is empty. E.g. for three nodes and a reply [{"id":"2"}], the
     * third node is added. A repeated id adds the node twice, and an out-of-range or missing id
     * throws, which is rethrown wrapped in a RuntimeException.
     */
    private static List<AiCatalogDataNodeDTO> getCatalogNodes(String question, AiToolContext aiToolContext, List<AiCatalogDataNodeDTO> srcCatalogNodes) {
        List<AiCatalogDataNodeDTO> tarCatalogNodes = new ArrayList<>();
        if(srcCatalogNodes == null || srcCatalogNodes.size()==0){
            return tarCatalogNodes;
        }

        // getTableList numbers the nodes 0..n-1 in list order, and that number is the id parsed
        // from the reply below.
        String tableList = getTableList(srcCatalogNodes);
        List<AiMessage> aiMessages = new ArrayList<>();
        AiSystemMessage roleMessage = new AiSystemMessage(TASK_PROMPT);
        AiSystemMessage returnMessage = new AiSystemMessage(RETURN_PROMPT);
        // The layer list and the output example are rendered into their templates at call time, so
        // each batch sends only its own nodes.
        AiSystemMessage tableListMessage = new AiSystemMessage(LAYER_LIST_PROMPT.render(Dict.create().set("tablelist", tableList)));
        AiSystemMessage returnTemplateMessage = new AiSystemMessage(RETURN_TEMPLATE_PROMPT.render(Dict.create().set("template", getReturnTemplate())));
        AiUserMessage userMessage = new AiUserMessage(question);
        aiMessages.add(roleMessage);
        aiMessages.add(returnMessage);
        aiMessages.add(tableListMessage);
        aiMessages.add(returnTemplateMessage);
        aiMessages.add(userMessage);
        AiChatClient chatClient = aiToolContext.getChatClient();
        try {
            AiChatResult result = chatClient.chat(aiMessages, null, aiToolContext);
            // The chat client comes from the context, so every batch in one request uses the same
            // client.
            String queryResult = AIReturnContentUtil.removeThink(result.getContent());
            queryResult = AIReturnContentUtil.removeJson(queryResult);
            // A reply that is blank or not a JSON array is treated as no match and gives an empty
            // list, without an error.
            if(StrUtil.isNotBlank(queryResult) && JSONObject.isValidArray(queryResult)) {
                JSONArray jsonArray = JSONObject.parseArray(queryResult);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getInteger accepts the example's string form "1" as well as a plain number;
                    // the value indexes srcCatalogNodes directly.
                    int index = jsonObject.getInteger("id");
                    tarCatalogNodes.add(srcCatalogNodes.get(index));
                }
            }
            return tarCatalogNodes;
        } catch (Exception e) {
            System.out.println("多线程查询图层异常："+e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Id-list path: sends every flattened node, in fixed batches of 100, with
     * CATALOG_SELECT_PROMPT and collects the comma-separated node ids the model returns into one
     * concurrent set. The final list holds the nodes whose real nodeId is in that set, in
     * flattened order rather than model rank, optionally filled in with details. An empty set
     * returns a new empty list without caching; otherwise the result is cached under
     * KEY_MESSAGE_CATALOGNODE.
     */
    public static List<AiCatalogDataNodeDTO> getCatalogNodes(String question, AiToolContext aiToolContext,boolean withDetail, int limit) {
        if (aiToolContext.containsKey(KEY_MESSAGE_CATALOGNODE)) {
            return aiToolContext.getList(KEY_MESSAGE_CATALOGNODE, AiCatalogDataNodeDTO.class);
        }
        String catalogId="";
        if (aiToolContext.containsKey(TOOL_CALL_catalogId) && aiToolContext.get(TOOL_CALL_catalogId, String.class) != null) {
            catalogId = aiToolContext.get(TOOL_CALL_catalogId, String.class);
        }
        List<AiCatalogDataNodeDTO> tables = null;
        if (!aiToolContext.containsKey(KEY_ALL_CATALOGNODE)) {
            tables = getAllDataNodes(catalogId);
            aiToolContext.put(KEY_ALL_CATALOGNODE, tables);
        } else {
            tables = aiToolContext.getList(KEY_ALL_CATALOGNODE, AiCatalogDataNodeDTO.class);
        }
        //多线程查询与用户问题相关的表集合
        ConcurrentHashSet<String> tableSet = new ConcurrentHashSet<>();
        // Batch size here is always 100; the layerSplit parameter is not consulted.
        List<List<AiCatalogDataNodeDTO>> tablesList = CollectionUtil.split(tables, 100);
        System.out.println("多线程获取图层");
        CompletableFuture[] futures = tablesList.stream().map(m -> CompletableFuture.runAsync(() -> {
            List<String> tableList = m.stream().map(f -> formatCatalogNodeMetadata(f)).collect(Collectors.toList());
            String prompt = String.format(CATALOG_SELECT_PROMPT,
                    String.join(";\n ", tableList), question);

            AiChatClient chatClient = aiToolContext.getChatClient();
            try {
                AiChatResult result =chatClient.chat(prompt, aiToolContext);
                String queryResult = AIReturnContentUtil.removeThink(result.getContent());
                if(StrUtil.isNotBlank(queryResult)) {
                    // Splits on a comma followed by optional whitespace, so "id1, id2" gives two
                    // ids, but whitespace before a comma or a trailing newline stays part of a
                    // token and then matches no nodeId; a reply of 无 becomes a token that matches
                    // nothing.
                    String[] split = queryResult.split(",\\s*");
                    tableSet.addAll(Arrays.asList(split));
                }
            } catch (Exception e) {
                System.out.println("多线程查询图层异常："+e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        },taskExecutor)).toArray(CompletableFuture[]::new);
        CompletableFuture.allOf(futures).join();

        // Only a fully empty set skips caching; a set holding only non-matching tokens such as 无
        // still leads to an empty list that is cached.
        if (tableSet.isEmpty()) {
            return new ArrayList<>();
        }
        // Filtering the full list keeps its order and drops any returned token that is not a real
        // nodeId.
        List<AiCatalogDataNodeDTO> resultNodes = tables.stream().filter(f -> tableSet.contains(f.getNodeId())).collect(Collectors.toList());
        // Detail loading runs one service call per kept node, after the model calls and before the
        // list is cached.
        if (withDetail) {
            resultNodes.forEach(f -> wrapper(f));
        }
        //缓存此结果中最终使用的图层
        aiToolContext.put(KEY_MESSAGE_CATALOGNODE, resultNodes);
        return resultNodes;
    }

    /**
     * Fills an AI data node with the full node detail from the catalog node service, copying
     * matching properties onto the same object in place. Null input is ignored.
     */
    public static void wrapper(AiCatalogDataNodeDTO aiCatalogDataNodeDTO) {
        if (aiCatalogDataNodeDTO == null) {
            return;
        }
        // A node that already has a dataset is treated as already detailed and is left untouched,
        // so repeated calls make no extra service request.
        if (aiCatalogDataNodeDTO.getDataset() != null) {
            return;
        }
        AppCatalogNodeDTO appCatalogNodeDTO = appCatalogNodeService.getNodeDetail(aiCatalogDataNodeDTO.getNodeId());
        BeanUtil.copyProperties(appCatalogNodeDTO, aiCatalogDataNodeDTO);
    }

    private static String formatCatalogNode_JUSTNAME(List<AiCatalogDataNodeDTO> aiCatalogDataNodeDTOS){
        List<Map<String,String>> names = new ArrayList<>();
        Integer index = 0;
        for (AiCatalogDataNodeDTO aiCatalogDataNodeDTO : aiCatalogDataNodeDTOS) {
            Map<String,String> map = new HashMap<>();
            map.put("name",aiCatalogDataNodeDTO.getNodeName());
            map.put("id",index.toString());
            index++;
            names.add(map);
        }
        return JSONObject.toJSONString(names);
    }

    /**
     * Output example shown to the model; its id is a string, which the parser turns into an int
     * through getInteger.
     */
    private static String getReturnTemplate(){
        String template="\n" +
                "[\n" +
                "   {\n" +
                "     \"name\":\"地类图斑2019\",\n" +
                "     \"id\":\"1\"\n" +
                "   }\n" +
                "]";
        return template;
    }

    /**
     * Serialises the nodes as a JSON array of objects with Chinese keys for name, tags, dimension,
     * data type, description, year and id. Missing tags, description or year become 无. The id is
     * the node's position in the list, not its nodeId, which ties the reply parser to this exact
     * list and order.
     */
    private static String getTableList(List<AiCatalogDataNodeDTO> catalogDataNodeDTOS){
        List<Map<String,Object>> catalogMaps = new ArrayList<>();
        int index=0;
        for (AiCatalogDataNodeDTO catalogDataNodeDTO : catalogDataNodeDTOS) {
            Map<String,Object> map = new HashMap<>();
            map.put("图层名称",catalogDataNodeDTO.getNodeName());
            map.put("标签",catalogDataNodeDTO.getTypes()==null || catalogDataNodeDTO.getTypes().size()==0 ? "无":String.join(",",catalogDataNodeDTO.getTypes()));
            map.put("空间维度",getDataDimension(catalogDataNodeDTO));
            map.put("数据类型",getDataType(catalogDataNodeDTO));
            map.put("描述",catalogDataNodeDTO.getDescribe()==null?"无":catalogDataNodeDTO.getDescribe());
            map.put("年份",catalogDataNodeDTO.getNodePhase()==null?"无":catalogDataNodeDTO.getNodePhase());
            // Positional id starting at 0; the same list must be passed unchanged to the code that
            // reads the reply.
            map.put("图层id",index);
            index++;
            catalogMaps.add(map);
        }
        return JSONUtil.toJsonStr(catalogMaps);
    }

    /**
     * One-line metadata entry for CATALOG_SELECT_PROMPT. The node name fills both the table-name
     * and alias slots, and the real nodeId is given as the id, so the model's reply can be matched
     * against getNodeId directly.
     */
    private static String formatCatalogNodeMetadata(AiCatalogDataNodeDTO aiCatalogDataNodeDTO){
        //图层名,别名,标签,空间维度,数据类型,描述,年份,id
    return String.format(
            "表名:%s 别名:%s 标签:%s 空间维度：%s 数据类型:%s 描述:%s 年份:%s 图层id:%s",
            aiCatalogDataNodeDTO.getNodeName(),
            aiCatalogDataNodeDTO.getNodeName(),
            aiCatalogDataNodeDTO.getTypes()==null || aiCatalogDataNodeDTO.getTypes().size()==0 ? "无":String.join(",",aiCatalogDataNodeDTO.getTypes()),
            getDataDimension(aiCatalogDataNodeDTO),
            getDataType(aiCatalogDataNodeDTO),
            aiCatalogDataNodeDTO.getDescribe()==null?"无":aiCatalogDataNodeDTO.getDescribe(),
            aiCatalogDataNodeDTO.getNodePhase()==null?"无":aiCatalogDataNodeDTO.getNodePhase(),
            aiCatalogDataNodeDTO.getNodeId()
    );
    }

    /**
     * Maps the dataset type to 二维 or 三维. Model datasets, terrain tiles, 3D model tiles and the
     * terrain, 3D annotation and 3D tiles services give 三维; every other listed case, and any case
     * with no branch, ends as 二维.
     */
    private static String getDataDimension(AiCatalogDataNodeDTO aiCatalogDataNodeDTO){
        DatasetTypeEnum datasetType = DatasetTypeEnum.getByValue(aiCatalogDataNodeDTO.getDatasetType());
        switch (datasetType){
            case FeatureClass:
                return "二维";
            case Table:
                return "二维";
            case RasterDataset:
                return "二维";
            case MosaicDataset:
                return "二维";
            case DatumDataset:
                return "二维";
            case TableView:
                return "二维";
            case TileDataset:
                TileType tileType = TileType.getByValue(aiCatalogDataNodeDTO.getTileType());
                switch (tileType) {
                    case RasterTile:
                        return "二维";
                    case TerrainTile:
                        return "三维";
                    case Model3DTile:
                        return "三维";
                    default:
                        return "二维";
                }
            //三维模型
            case ModelDataset:
                return "三维";
            case ServiceDataset:
                // This inner switch has no default; a service type not listed leaves it and, since
                // this is the last outer case, falls through to the final return of 二维.
                ServiceType serviceType = ServiceType.getByValue(aiCatalogDataNodeDTO.getServiceType());
                switch (serviceType) {
                    case Unknown:
                    case WebMapService:
                    case VectorTileService:
                    case RasterTileService:
                    case Aggregation:
                    case POIService:
                    case DTileService:
                        return "二维";
                    case TerrainService:
                    case Annotation3dService:
                    case Tiles3dService:
                        return "三维";
                }

        }
        // Reached by any dataset type without a case above and by unlisted service types.
        return "二维";
    }

    /**
     * Gives a readable data-type label used in both prompt formats. Feature classes are split by
     * geometry, with Unknown and Mixed counted as 面. Raster and mosaic datasets share one label,
     * and model and service datasets use their enum's own description. Unlisted types and tile
     * kinds fall back to 矢量数据(面).
     */
    private static String getDataType(AiCatalogDataNodeDTO aiCatalogDataNodeDTO){
        DatasetTypeEnum datasetType = DatasetTypeEnum.getByValue(aiCatalogDataNodeDTO.getDatasetType());
        switch (datasetType){
            case FeatureClass:
                //矢量数据
                FeatureType featureType = FeatureType.getByValue(aiCatalogDataNodeDTO.getFeatureType());
                switch (featureType) {
                    case Unknown:
                    case Polygon:
                    case Mixed:
                        return "矢量数据(面)";
                    case Annotation:
                        return "矢量数据(注记)";
                    case Polyline:
                        return "矢量数据(线)";
                    case Point:
                        return "矢量数据(点)";
                    default:
                        return "矢量数据(面)";
                }
            case Table:
                return "普通数据库表";
            case RasterDataset:
            case MosaicDataset:
                return "影像数据";
            case DatumDataset:
                return "文件数据集";
            case TableView:
                return "数据库视图";
            case TileDataset:
                TileType tileType = TileType.getByValue(aiCatalogDataNodeDTO.getTileType());
                switch (tileType) {
                    case RasterTile:
                        return "栅格瓦片";
                    case TerrainTile:
                        return "三维地形瓦片";
                    case Model3DTile:
                        return "3dtile瓦片";
                    default:
                        return "矢量数据(面)";
                }
            //三维模型
            case ModelDataset:
                // Model datasets get their label from the model type enum rather than a fixed
                // string.
                ModelDatasetTypeEnum modelDatasetTypeEnum = ModelDatasetTypeEnum.getByValue(aiCatalogDataNodeDTO.getModelType());
                return modelDatasetTypeEnum.getDesc();
            case ServiceDataset:
                ServiceType serviceType = ServiceType.getByValue(aiCatalogDataNodeDTO.getServiceType());
                return serviceType.getDesc();

        }
        return "矢量数据(面)";
    }

    /**
     * Flattens the data nodes of all application catalogs into AI DTOs; when catalogId is not
     * blank, only the catalog whose id equals it ignoring case is read. Each catalog tree starts
     * with an empty tag path and only the root's children are walked.
     */
    private static List<AiCatalogDataNodeDTO> getAllDataNodes(String catalogId) {
        List<AppCatalogDTO> appCatalogDTOS = appCatalogService.getAppCatalogList("", false);
        List<AiCatalogDataNodeDTO> result = new ArrayList<>();
        for (AppCatalogDTO appCatalogDTO : appCatalogDTOS) {
            // A blank catalogId means no filter, so every catalog returned by the list call is
            // flattened into one result.
            if(StrUtil.isNotBlank(catalogId) && !appCatalogDTO.getId().equalsIgnoreCase(catalogId)){
                continue;
            }
            AppCatalogNodeDTO resCatalogNodeDTO = appCatalogNodeService.getCatalogTree(appCatalogDTO.getId(), "", "","",false, false, false);
            List<String> types = new ArrayList<>();
            getAllDataNodes(result, resCatalogNodeDTO.getChildren(), types);
        }
        return result;
    }

    /**
     * Depth-first walk that appends valid data nodes to dataNodes and gives each the names of the
     * folders above it as tags. Any node with a non-empty child list is handled as a folder first,
     * before the timing, composite and data checks, whatever its subtype.
     */
    private static void getAllDataNodes(List<AiCatalogDataNodeDTO> dataNodes, List<AppCatalogNodeDTO> catalogs, List<String> types) {
        if (catalogs == null)
            return;
        for (AppCatalogNodeDTO catalogNodeDTO : catalogs) {
            // The folder's own name goes in front of the inherited path, so the nearest folder
            // comes first; e.g. 国土调查 → 地类 → layer gives tags [地类, 国土调查].
            if (catalogNodeDTO.getChildren() != null && catalogNodeDTO.getChildren().size() > 0) {
                List<String> newTypes = new ArrayList<>();
                newTypes.add(catalogNodeDTO.getNodeName());
                newTypes.addAll(types);
                getAllDataNodes(dataNodes, catalogNodeDTO.getChildren(), newTypes);
            } else if (catalogNodeDTO instanceof AppTimingNodeDTO) {
                AppTimingNodeDTO timingNodeDTO = (AppTimingNodeDTO) catalogNodeDTO;
                if (timingNodeDTO.getTimingNodes() == null)
                    continue;
                // Timing and composite members are copied into a List<AppCatalogNodeDTO> so the
                // recursive signature accepts them; they inherit the current tags without adding
                // their own name.
                getAllDataNodes(dataNodes, timingNodeDTO.getTimingNodes().stream().map(f -> f).collect(Collectors.toList()), types);
            } else if (catalogNodeDTO instanceof AppCompositeNodeDTO) {
                AppCompositeNodeDTO compositeNodeDTO = (AppCompositeNodeDTO) catalogNodeDTO;
                if (compositeNodeDTO.getCompositeChildren() == null)
                    continue;
                getAllDataNodes(dataNodes, compositeNodeDTO.getCompositeChildren().stream().map(f -> f).collect(Collectors.toList()), types);
            } else if (catalogNodeDTO instanceof AppCatalogDataNodeDTO) {
                try {
                    // A node is skipped only when datasetValid is explicitly false; null counts as
                    // valid, and the node is then kept only when it has a non-blank datasetId.
                    AppCatalogDataNodeDTO resCatalogDataNodeDTO = (AppCatalogDataNodeDTO) catalogNodeDTO;
                    //图层节点无效，后续不再处理
                    if (resCatalogDataNodeDTO.getDatasetValid() != null && ! resCatalogDataNodeDTO.getDatasetValid())
                        continue;
                    //数据集id不存在，认为无效
                    if (StrUtil.isNotBlank(resCatalogDataNodeDTO.getDatasetId()))
                    {
                        // Properties are copied into a new AI DTO so the service's tree objects
                        // are not changed.
                        AiCatalogDataNodeDTO aiCatalogDataNodeDTO = new AiCatalogDataNodeDTO();
                        BeanUtil.copyProperties(resCatalogDataNodeDTO,aiCatalogDataNodeDTO);
                        // The same tag list object is given to every data node at one level of the
                        // tree.
                        aiCatalogDataNodeDTO.setTypes(types);
                        dataNodes.add(aiCatalogDataNodeDTO);
                    }
                } catch (Exception e) {
                    // A failure on one data node is printed and that node is skipped, so the rest
                    // of the walk goes on.
                    e.printStackTrace();
                }
            }
        }
    }
}
