/*
 * Turns a user's natural-language question into read-only PostgreSQL statements by prompting the
 * context's chat model, then returns them as a tool result tied to the catalog tables each
 * statement uses. getSql drives the flow: it first checks aiToolContext for an earlier result,
 * loads the related catalog nodes, serializes their table and field structure to JSON, and
 * resolves an optional spatial filter. It then sends the fixed rule prompts, the schema, the
 * expected JSON shape and two land-class code tables, with the question last. The reply is parsed
 * as a JSON array, each {{spatial}} placeholder is replaced with the resolved predicate, and the
 * finished result is stored in the context under KEY_MESSAGE_SQL so later calls in the same
 * context reuse it.
 */
package com.garralin.ns.ai.tool.aisql;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiSystemMessage;
import com.garralin.ns.ai.base.chat.message.AiUserMessage;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.aigeometry.AiGeometryToolCallResult;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;
import com.garralin.ns.ai.tool.dto.AiSqlResultDTO;
import com.garralin.ns.ai.tool.util.AICatalogNodeUtil;
import com.garralin.ns.ai.tool.util.AIGeometryToolUtil;
import com.garralin.ns.ai.tool.util.AIReturnContentUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * AI sql分析工具
 *
 */
public class AiSqlTool extends AiBaseTool<AiSqlToolParam, AiSqlToolDefinition> {

    /**
     * Looked up from the Spring context when the tool is constructed, so a context must already be
     * running; getSchema uses it only to load details for catalog nodes that arrive without a
     * dataset.
     */
    private AppCatalogNodeService appCatalogNodeService=SpringContextUtil.getBean(AppCatalogNodeService.class);

    /**
     * Key under which the finished AiToolResult is stored in aiToolContext; while it is present,
     * getSql returns the stored result and makes no model call.
     */
    private final static String KEY_MESSAGE_SQL="KEY_MESSAGE_SQL";

    /**
     * First system message: it limits the model to SELECT-only statements, and later rules in the
     * message list build on this.
     */
    private final static String ROLE_PROMPT = "角色任务：作为PostgreSQL数据库安全专家，您必须将用户问题严格转换为只读SQL查询语句（仅限SELECT操作，禁止任何写入或修改操作）," +
            "转换过程需实施主动防御措施以杜绝SQL注入风险。";

    /**
     * Output rules, including the demand that every WHERE clause carry the literal {{spatial}},
     * which getSql later replaces with a real predicate; a statement without it gets no spatial
     * filter at all.
     */
    private final static String RETURN_PROMPT="返回内容要求\n" +
            "  -输出完整的SQL语句及被查询的表名列表（多表时用逗号分隔，例如：orders,customers）。\n" +
            "  -返回的sql语句符合postgre数据库的sql规范，不能有语法错误。\n" +
            "  -所有字段必须显式声明别名，强制使用AS关键字（例如：total_amount AS 销售额_总和,年份和政区字段必须放在最前面显示。\n" +
            "  -无论是否存在空间条件，WHERE子句中必须包含{{spatial}}\n" +
            "  -严禁出现NOT {{spatial}}的表达式，统一替换为{{spatial}}的表达式。\n" +
            "  -统计字段命名规范：\n" +
            "         .格式：**_统计方法（例如：耕地面积_总和、耕地_个数），如果统计方法是个数时。（备注：仅在统计的场景中需要这么处理）。\n" +
            "         .统计方法限定：总和、最大值、最小值、平均值、个数。\n" +
            "         .位置：在SELECT语句中分组字段（如年份、政区）必须在前，统计字段必须在后，如年份、政区字段在前，统计面积、个数字段在后。\n" +
            "  -统计结果精度：\n" +
            "         . 原始数据单位为平方米（m²），统计结果默认保留2位小数，同时要在字段名加上_m²。\n" +
            "         . 使用 `ROUND(CAST(value AS NUMERIC), 2)` 进行四舍五入。\n" +
            "         . 禁止对 `DOUBLE PRECISION` 类型直接使用 `ROUND`，必须先通过 `CAST` 转换为 `NUMERIC`。";

    /**
     * Asks for independent subqueries as separate statements rather than a UNION, which is why the
     * reply is parsed as a JSON array with one entry per statement.
     */
    private final static String CHILDQUERY_PROMPT="子查询处理：若存在多个独立子查询，禁止使用UNION合并结果；每个子查询必须生成独立的SQL语句。";



    /**
     * Region codes are stored at county level, so wider areas are matched by prefix, e.g. a city
     * filter uses LIKE '6401%', which keeps every county code beginning with those four digits.
     */
    private final static String XZQ_PROMPT="行政区处理：\n" +
            "  .政区代码字段存储的都是县级政区代码,政区名称字段存储的都是县级政区名称字段。\n" +
            " .在WHERE子句中，必须通过行政区代码字段进行过滤。\n" +
            " .若字段为数值型，需转换为字符串后匹配：`xzqdm::TEXT LIKE '64%'`。\n" +
            " .在SELECT子句中，若需展示行政区信息，必须使用行政区名称字段并赋予适当别名。\n" +
            " .查询市级数据（如银川市）使用前缀匹配：`LIKE '6401%'`。\n" +
            " .查询省级数据（如宁夏）使用：`LIKE '64%'`。\n" +
            "（注：因行政区代码存储的是县级编码，故通过前缀匹配实现上级区域聚合）。\n" +
            " .若问题中有明确的政区信息时，需在SELECT子句中展示政区信息。\n"+
            " .关键禁令：若统计范围对应的行政区级别与分组层级一致，或问题中未明确要求按行政区分组统计时，严禁添加行政区分组（例如：统计银川市耕地总面积并按市汇总、统计银川市2019年耕地面积等场景）；需展示固定行政区时，使用类似SELECT '银川市' AS 行政区的语句。";


    private final static String DLBM_PROMPT="不能直接将DLMC(地类名称)作为过滤字段，需将地类名称转化成对应的地类编码进行查询过滤,DLBM字段中存储的都是二级类编码";

    /**
     * The placeholder must stand alone because it is swapped for a complete predicate; negation is
     * never written by the model and is instead expressed by getSql choosing ST_Disjoint over
     * ST_Intersects.
     */
    private final static String SPATIAL_PROMPT="空间过滤处理：  \n" +
            "  .当涉及ST_Buffer、ST_Contains、ST_Intersects、NOT ST_Buffer、NOT ST_Contains、NOT ST_Intersects等空间函数时，统一替换为占位符{{spatial}}。\n" +
            "  .当不存在空间过滤时，WHERE子句中也必须包含{{spatial}}。\n" +
            "  .关键禁令:在{{spatial}}占位符前不能添加NOT运算符或嵌套其他函数或条件表达式。\n" +
            "  .正确用法用例：WHERE {{spatial}}、 AND {{spatial}}、 JOIN ... ON {{spatial}}。\n" +
            "  .错误用法用例：WHERE NOT {{spatial}}、 AND NOT {{spatial}}、WHERE ST_Buffer({{spatial}}, 100)。";

    /**
     * Stops year filtering or grouping when the table name or the table's data year already fixes
     * the year; getSchema supplies that year as the node phase.
     */
    private final static String YEAR_PROMPT="年份处理:  \n" +
            "  .当表名包含年份标识（如sales_2023）时，或表的数据年份不为空时，禁止使用年份字段（如f_year）进行过滤或分组操作,需展示固定年份时，使用类似SELECT '2010' AS 年份的语句。\n" +
            "  .若问题未要求按年份进行分组统计，严禁添加年份分组。";



    @Override
    protected AiToolResult call(AiSqlToolParam param) {
        // Any failure while building the SQL, including a chat error or JSON that does not parse,
        // is rethrown as one RuntimeException with the original as its cause.
        try{
            return getSql(param);
        }catch (Exception exception){
            throw new RuntimeException("获取sql语句失败",exception);
        }
    }

    /**
     * 获取sql语句解析结果
     */
    private AiToolResult getSql(AiSqlToolParam param) {
        //避免重复计算
        if (aiToolContext.containsKey(KEY_MESSAGE_SQL)) {
            // Returns the earlier result unchanged, so a second call in the same context ignores
            // its own param, even if the message differs.
            return aiToolContext.get(KEY_MESSAGE_SQL,AiToolResult.class);
        }
        // The related tables come from the context cache; getSchema may fill in their details in
        // place, and the same list later matches the returned tableIds.
        List<AiCatalogDataNodeDTO> relateTables = AICatalogNodeUtil.getCatalogNodesFromCache(aiToolContext);
        String template=getJsonTempalte();
        // Built before the geometry lookup, so schema loading failures stop the call before any
        // model request.
        String schema=getSchema(relateTables);

        //获取空间范围
        AiGeometryToolCallResult geometryResult = AIGeometryToolUtil.getGeometry(aiToolContext.getUserInput(), aiToolContext, aiMessageConsumer);
        // Default predicate that is always true: with no geometry, or with an
        // administrative-region geometry, the placeholder becomes a no-op, and region limits are
        // left to the region-code rules in the prompt.
        String spatialCondition="1=1";
        if (geometryResult != null) {
            if (!geometryResult.getIsXzq()) {
                // Intersects keeps features touching the shape; every other relation type falls
                // back to ST_Disjoint, which keeps features outside it. The shape is read as WKT
                // tagged with SRID 4490, so the shape column must use the same SRID for the
                // comparison to work.
                if (geometryResult.getRelationType()== SpatialRelationType.Intersects) {
                    spatialCondition=String.format("ST_Intersects(shape,ST_GeomFromText('%s',4490))",geometryResult.getShape());
                }
                else{
                    spatialCondition=String.format("ST_Disjoint(shape,ST_GeomFromText('%s',4490))",geometryResult.getShape());
                }
            }
        }


        // Each rule group is a separate system message so that it reaches the model as its own
        // instruction.
        AiSystemMessage roleMessage=new  AiSystemMessage(ROLE_PROMPT);
        AiSystemMessage returnMessage=new AiSystemMessage(RETURN_PROMPT);
        //子查询操作
        AiSystemMessage childQureyMessage=new  AiSystemMessage(CHILDQUERY_PROMPT);
        // 行政区操作
        AiSystemMessage xzqMessage=new  AiSystemMessage(XZQ_PROMPT);

        // 空间查询
        AiSystemMessage spatialMessage=new  AiSystemMessage(SPATIAL_PROMPT);
        // 年份查询
        AiSystemMessage yearMessage=new  AiSystemMessage(YEAR_PROMPT);

        // Both templates are rendered here with the per-call schema JSON and the fixed JSON shape,
        // filling their ${schema} and ${template} slots.
        AiSystemMessage tableMessage=new  AiSystemMessage(DATABASE_SCHEMA_PROMPT.render(Dict.create().set("schema",schema)));
        AiSystemMessage returnTemplateMessage=new  AiSystemMessage(RETURN_TEMPLATE_PROMPT.render(Dict.create().set("template",template)));
        // Both land-class code tables are always sent; the model must choose between the
        // three-digit and four-digit codes from each table's data year.
        AiSystemMessage comment1=new  AiSystemMessage(getComment2009_2018());
        AiSystemMessage comment2=new  AiSystemMessage(getComment2019());
        AiUserMessage message=new AiUserMessage(param.getMessage());

        // Order matters to the chat model: general role and output rules first, then domain rules,
        // schema, output shape and code tables, with the user question last.
        List<AiMessage> aiMessages = new ArrayList<>();
        aiMessages.add(roleMessage);
        aiMessages.add(returnMessage);
        aiMessages.add(childQureyMessage);
        aiMessages.add(xzqMessage);
        aiMessages.add(spatialMessage);
        aiMessages.add(yearMessage);
        aiMessages.add(tableMessage);
        aiMessages.add(returnTemplateMessage);
        aiMessages.add(comment1);
        aiMessages.add(comment2);
        aiMessages.add(message);

        long start=System.currentTimeMillis();
        AiChatClient chatClient = aiToolContext.getChatClient();
        AiChatResult chatResult = chatClient.chat(aiMessages, null, aiToolContext);
        // Elapsed time of the model call in milliseconds, printed to standard output.
        System.out.println("自然转sql耗时："+(System.currentTimeMillis()-start));
        // The raw reply is cleaned in two steps before parsing; the text that is finally parsed
        // must be a JSON array of objects with sql, tableIds and isStat.
        String sqlQuery = AIReturnContentUtil.removeThink(chatResult.getContent());

        sqlQuery=AIReturnContentUtil.removeJson(sqlQuery);
        // A reply that is not such an array makes this throw, and call wraps it; an empty array
        // gives a result with no SQL entries.
        List<AiReturnResult> aiReturnResults=JSONUtil.toList(sqlQuery,AiReturnResult.class);
        List<AiSqlResultDTO> result=new ArrayList<>();

        // One AiSqlResultDTO per returned statement, in the order the model gave them.
        for (AiReturnResult aiReturnResult : aiReturnResults) {
            AiSqlResultDTO aiSqlResultDTO=new AiSqlResultDTO();
            aiSqlResultDTO.setIsStat(aiReturnResult.isStat);
            // tableIds is split on commas with whitespace trimmed and matched against node ids,
            // e.g. "t1, t2" yields [t1, t2], so only those related tables are attached, in
            // relateTables order. Ids that match no related table are dropped without error.
            aiSqlResultDTO.setLayers(relateTables.stream().filter(f->StrUtil.splitTrim(aiReturnResult.getTableIds(), ',').contains(f.getNodeId())).collect(Collectors.toList()));
            // Every occurrence of the placeholder is replaced, e.g. "WHERE {{spatial}} AND
            // dlbm='0101'" becomes "WHERE 1=1 AND dlbm='0101'" when no geometry was found.
            aiSqlResultDTO.setSql(aiReturnResult.getSql().replace("{{spatial}}",spatialCondition));
            result.add(aiSqlResultDTO);
        }

        AiSqlToolCallResult aiSqlToolCallResult=new AiSqlToolCallResult();
        aiSqlToolCallResult.setSqlResults(result);
        // The text part repeats the cleaned JSON reply, with placeholders still in it; the parsed,
        // substituted statements travel in the call result.
        AiToolResult aiToolResult=new AiToolResult(String.format("解析到的sql语句为：%s",sqlQuery), aiSqlToolCallResult);

        // Hands the result to the base class before the flag change and caching below.
        messageInvoke(aiToolResult);

        // The flag is cleared before caching, so a cached hit returns the same object with the
        // flag already false.
        aiToolResult.setReturn(false);
        // Only a successful run is cached; after a failure nothing is stored, so the next call
        // asks the model again.
        aiToolContext.put(KEY_MESSAGE_SQL,aiToolResult);
        return aiToolResult;
    }

    /**
     * Target type for the parsed reply; Lombok generates its accessors, and its field names must
     * match the keys in getJsonTempalte or the values stay null or false.
     */
    @Data
    private static class AiReturnResult{
        private String sql;
        /**
         * Comma-separated node ids of the tables the statement reads, split in getSql.
         */
        private String tableIds;
        /**
         * Copied to the DTO as the statement's statistics flag; a missing key leaves it false.
         */
        private boolean isStat;
    }


    /**
     * Built once when the class loads with Hutool's default template engine; the ${schema} slot is
     * filled on each call.
     */
    private static final Template DATABASE_SCHEMA_PROMPT=TemplateUtil.createEngine(new TemplateConfig()).getTemplate("严格基于以下PostgreSQL表结构：  ${schema}");
    /**
     * Same engine setup; ${template} receives the JSON shape from getJsonTempalte.
     */
    private static final Template RETURN_TEMPLATE_PROMPT=TemplateUtil.createEngine(new TemplateConfig()).getTemplate("输出格式 必须严格以JSON数组格式返回结果，结构如下： ${template}");

    private static final Template SCHEMA_PROMPT=TemplateUtil.createEngine(new TemplateConfig()).getTemplate("作为PostgreSQL数据库安全专家，您必须将用户问题严格转换为只读SQL查询语句（仅限SELECT操作，禁止任何写入或修改操作）。转换过程需实施主动防御措施以杜绝SQL注入风险，并严格遵循以下规范：\n" +
            "\n" +
            "1、返回内容要求\n" +
            "\n" +
            "   -输出完整的SQL语句及被查询的表名列表（多表时用逗号分隔，例如：orders,customers）。\n" +
            "   -返回的sql语句符合postgre数据库的sql规范，不能有语法错误。\n" +
            "   -所有字段必须显式声明别名，强制使用AS关键字（例如：total_amount AS 销售额_总和,年份和政区字段必须放在最前面显示。\n" +
            "   -无论是否存在空间条件，WHERE子句中必须包含{{spatial}}   -严禁出现NOT {{spatial}}的表达式，统一替换为{{spatial}}的表达式。\n" +
            "   -统计字段命名规范：\n" +
            "      .格式：**_统计方法（例如：耕地面积_总和、耕地_个数），如果统计方法是个数时。（备注：仅在统计的场景中需要这么处理）。\n" +
            "      .统计方法限定：总和、最大值、最小值、平均值、个数。\n" +
            "      .位置：在SELECT语句中分组字段（如年份、政区）必须在前，统计字段必须在后，如年份、政区字段在前，统计面积、个数字段在后。\n" +
            "   -统计结果精度：\n" +
            "       . 原始数据单位为平方米（m²），统计结果默认保留2位小数，同时要在字段名加上_m²。\n" +
            "       . 使用 `ROUND(CAST(value AS NUMERIC), 2)` 进行四舍五入。\n" +
            "       . 禁止对 `DOUBLE PRECISION` 类型直接使用 `ROUND`，必须先通过 `CAST` 转换为 `NUMERIC`。\n" +
            "\n" +
            "2、特殊场景处理\n" +
            "\n" +
            "   -子查询：若存在多个独立子查询，禁止使用UNION合并结果；每个子查询必须生成独立的SQL语句\n" +
            "   -空间过滤：    \n" +
            "      .当涉及ST_Buffer、ST_Contains、ST_Intersects、NOT ST_Buffer、NOT ST_Contains、NOT ST_Intersects等空间函数时，统一替换为占位符{{spatial}}。\n" +
            "      .当不存在空间过滤时，WHERE子句中也必须包含{{spatial}}      .关键禁令:在{{spatial}}占位符前不能添加NOT运算符或嵌套其他函数或条件表达式。\n" +
            "                正确用法用例：WHERE {{spatial}}、 AND {{spatial}}、 JOIN ... ON {{spatial}}。\n" +
            "                错误用法用例：WHERE NOT {{spatial}}、 AND NOT {{spatial}}、WHERE ST_Buffer({{spatial}}, 100) \n" +
            "   -行政区处理：\n" +
            "      .政区代码字段存储的都是县级政区代码,政区名称字段存储的都是县级政区名称字段。\n" +
            "      .在WHERE子句中，必须通过行政区代码字段进行过滤。\n" +
            "      .若字段为数值型，需转换为字符串后匹配：`xzqdm::TEXT LIKE '64%'`。\n" +
            "      .在SELECT子句中，若需展示行政区信息，必须使用行政区名称字段并赋予适当别名。\n" +
            "      .查询市级数据（如银川市）使用前缀匹配：`LIKE '6401%'`。\n" +
            "      .查询省级数据（如宁夏）使用：`LIKE '64%'`。\n" +
            "      （注：因行政区代码存储的是县级编码，故通过前缀匹配实现上级区域聚合）。\n" +
            "      .若问题中有明确的政区信息时，需在SELECT子句中展示政区信息。\n" +
            "      .关键禁令：若统计范围对应的行政区级别与分组层级一致，或问题中未明确要求按行政区分组统计时，严禁添加行政区分组（例如：统计银川市耕地总面积并按市汇总、统计银川市2019年耕地面积等场景）；需展示固定行政区时，使用类似SELECT '银川市' AS 行政区的语句。\n" +
            "   -年份处理：\n" +
            "      .当表名包含年份标识（如sales_2023）时，或表的数据年份不为空时，禁止使用年份字段（如f_year）进行过滤或分组操作,需展示固定年份时，使用类似SELECT '2010' AS 年份的语句。\n" +
            "      .若问题未要求按年份进行分组统计，严禁添加年份分组。\n" +
            "      .若问题中有明确的年份时，需在SELECT子句中展示年份信息。\n" +
            "3、输出格式 必须严格以JSON数组格式返回结果，结构如下： ${template}\n" +
            "\n" +
            "4、表结构定义： 严格基于以下PostgreSQL表结构：  ${schema}\n" +
            "\n" +
            "5、业务备注：需融合的业务逻辑约束： ${comment}\n" +
            "\n" +
            "6、用户问题： 待转换的自然语言输入：  ${question}");

    private String getComment(){
        return "1、 数据年份为2009-2018年间的国土调查数据，DLBM(地类编码)、DLMC(地类名称)字段的取值参照国土二调土地分类标准,不能直接将DLMC(地类名称)作为过滤字段，需将地类名称转化成对应的地类编码进行查询过滤,分类标准如下\n" +
                "01 耕地\n" +
                "011水田|水源灌溉,种水稻等\n" +
                "012水浇地|灌溉旱作,种小麦蔬菜\n" +
                "013旱地|无灌溉,靠降水\n" +
                "\n" +
                "02 园地\n" +
                "021果园|苹果柑橘等\n" +
                "022茶园|茶树\n" +
                "023其他园地|桑树橡胶等\n" +
                "\n" +
                "03 林地\n" +
                "031有林地|树木郁闭≥0.2\n" +
                "032灌木林|灌木郁闭≥0.4\n" +
                "033其他林|疏林/苗圃等\n" +
                "\n" +
                "04 草地\n" +
                "041天然牧草|天然草本畜牧\n" +
                "042人工牧草|人工种植\n" +
                "043其他草地|未利用等\n" +
                "\n" +
                "05 商服用地\n" +
                "051批发零售|商场商铺\n" +
                "052住宿餐饮|宾馆饭店\n" +
                "053商务金融|写字楼银行\n" +
                "054其他商服|娱乐加油站\n" +
                "\n" +
                "06 工矿仓储\n" +
                "061工业|生产设施\n" +
                "062采矿|采石采矿\n" +
                "063仓储|物流堆场\n" +
                "\n" +
                "07 住宅\n" +
                "071城镇住宅|城市住宅\n" +
                "072农村宅基|村民住宅\n" +
                "\n" +
                "08 公共管理\n" +
                "081机关团体|政府单位\n" +
                "082科教文卫|学校医院\n" +
                "083公园绿地|公共绿地\n" +
                "\n" +
                "09 特殊用地\n" +
                "091军事|基地靶场\n" +
                "092宗教|寺庙教堂\n" +
                "093殡葬|墓地陵园\n" +
                "\n" +
                "10 交通\n" +
                "101铁路|线路场站\n" +
                "102公路|高速国道\n" +
                "103机场|航空设施\n" +
                "104港口|码头\n" +
                "105管道|油气管道\n" +
                "\n" +
                "11 水域\n" +
                "111河流|天然河道\n" +
                "112湖泊|天然湖\n" +
                "113水库|人工水库\n" +
                "114坑塘|养殖塘\n" +
                "115沿海滩涂|潮间带\n" +
                "116内陆滩涂|河湖滩\n" +
                "117沟渠|灌溉渠\n" +
                "118水工|堤坝闸站\n" +
                "\n" +
                "12 其他\n" +
                "121空闲|未利用\n" +
                "122设施农用|温室养殖\n" +
                "123田坎|耕地田埂\n" +
                "124盐碱|盐碱地\n" +
                "125沼泽|湿地\n" +
                "126沙地|沙覆盖\n" +
                "127裸地|无植被2、 数据年份为2019年以及之后的国土调查数据,DLBM(地类编码)、DLMC(地类名称)字段的取值参照国土三调土地分类标准,不能直接将DLMC(地类名称)作为过滤字段，需将地类名称转化成对应的地类编码进行查,分类标准如下：\n" +
                "01 耕地\n" +
                "0101水田|水源灌溉,种水稻等\n" +
                "0102水浇地|灌溉旱作,种小麦蔬菜\n" +
                "0103旱地|无灌溉,靠降水\n" +
                "\n" +
                "02 园地\n" +
                "0201果园|苹果柑橘等\n" +
                "0202茶园|茶树\n" +
                "0203橡胶园|橡胶树\n" +
                "0204其他园地|咖啡等\n" +
                "\n" +
                "03 林地\n" +
                "0301乔木林|树木郁闭≥0.2\n" +
                "0302竹林|毛竹等\n" +
                "0303红树林|海岸红树\n" +
                "0304森林沼泽|林地+沼泽\n" +
                "0305灌木林|灌木郁闭≥0.4\n" +
                "0306其他林地|疏林/苗圃\n" +
                "\n" +
                "04 草地\n" +
                "0401天然牧草|天然草本畜牧\n" +
                "0402沼泽草地|湿地草地\n" +
                "0403人工牧草|人工种植\n" +
                "0404其他草地|未利用等\n" +
                "\n" +
                "05 商业服务业\n" +
                "0501零售商业|商场商铺\n" +
                "0502批发市场|批发交易\n" +
                "0503餐饮|饭店餐厅\n" +
                "0504旅馆|宾馆酒店\n" +
                "0505商务金融|写字楼银行\n" +
                "0506娱乐|KTV影院\n" +
                "0507其他商服|加油站等\n" +
                "\n" +
                "06 工矿仓储\n" +
                "0601工业|生产设施\n" +
                "0602采矿|矿区\n" +
                "0603盐田|晒盐场\n" +
                "0604仓储|物流仓库\n" +
                "\n" +
                "07 住宅\n" +
                "0701城镇住宅|商品房等\n" +
                "0702农村住宅|村民自建房\n" +
                "\n" +
                "08 公共管理服务\n" +
                "0801机关团体|政府单位\n" +
                "0802教育|学校\n" +
                "0803科研|研究所\n" +
                "0804医疗|医院\n" +
                "0805文体|博物馆体育馆\n" +
                "0806公园绿地|公共绿地\n" +
                "\n" +
                "09 特殊用地\n" +
                "0901军事|基地靶场\n" +
                "0902宗教|寺庙教堂\n" +
                "0903殡葬|墓地陵园\n" +
                "0904风景名胜|景区\n" +
                "\n" +
                "10 交通运输\n" +
                "1001铁路|线路场站\n" +
                "1002轨道交通|地铁轻轨\n" +
                "1003公路|高速国道\n" +
                "1004城镇道路|市政道路\n" +
                "1005机场|航空设施\n" +
                "1006港口码头|货运客运\n" +
                "1007管道运输|油气管道\n" +
                "\n" +
                "11 水域水利\n" +
                "1101河流|天然河道\n" +
                "1102湖泊|天然湖\n" +
                "1103水库|人工水库\n" +
                "1104坑塘|养殖塘\n" +
                "1105沿海滩涂|潮间带\n" +
                "1106内陆滩涂|河湖滩\n" +
                "1107沟渠|灌溉渠\n" +
                "1108水工建筑|堤坝闸站\n" +
                "\n" +
                "12 其他土地\n" +
                "1201空闲地|未利用\n" +
                "1202设施农地|温室养殖\n" +
                "1203田坎|耕地田埂\n" +
                "1204盐碱地|盐碱化\n" +
                "1205沼泽地|湿地\n" +
                "1206沙地|沙覆盖\n" +
                "1207裸土地|无植被";
    }

    /**
     * 2019之后数据提示词语
     */
    private String getComment2019(){
        // Four-digit land-class codes, given to the model for data from 2019 on; each line pairs a
        // code and name with a short description after the bar.
        return "数据年份为2019年以及之后的国土调查数据，地类编码分类标准如下：\n" +
                "01 耕地\n" +
                "0101水田|水源灌溉,种水稻等\n" +
                "0102水浇地|灌溉旱作,种小麦蔬菜\n" +
                "0103旱地|无灌溉,靠降水\n" +
                "\n" +
                "02 园地\n" +
                "0201果园|苹果柑橘等\n" +
                "0202茶园|茶树\n" +
                "0203橡胶园|橡胶树\n" +
                "0204其他园地|咖啡等\n" +
                "\n" +
                "03 林地\n" +
                "0301乔木林|树木郁闭≥0.2\n" +
                "0302竹林|毛竹等\n" +
                "0303红树林|海岸红树\n" +
                "0304森林沼泽|林地+沼泽\n" +
                "0305灌木林|灌木郁闭≥0.4\n" +
                "0306其他林地|疏林/苗圃\n" +
                "\n" +
                "04 草地\n" +
                "0401天然牧草|天然草本畜牧\n" +
                "0402沼泽草地|湿地草地\n" +
                "0403人工牧草|人工种植\n" +
                "0404其他草地|未利用等\n" +
                "\n" +
                "05 商业服务业\n" +
                "0501零售商业|商场商铺\n" +
                "0502批发市场|批发交易\n" +
                "0503餐饮|饭店餐厅\n" +
                "0504旅馆|宾馆酒店\n" +
                "0505商务金融|写字楼银行\n" +
                "0506娱乐|KTV影院\n" +
                "0507其他商服|加油站等\n" +
                "\n" +
                "06 工矿仓储\n" +
                "0601工业|生产设施\n" +
                "0602采矿|矿区\n" +
                "0603盐田|晒盐场\n" +
                "0604仓储|物流仓库\n" +
                "\n" +
                "07 住宅\n" +
                "0701城镇住宅|商品房等\n" +
                "0702农村住宅|村民自建房\n" +
                "\n" +
                "08 公共管理服务\n" +
                "0801机关团体|政府单位\n" +
                "0802教育|学校\n" +
                "0803科研|研究所\n" +
                "0804医疗|医院\n" +
                "0805文体|博物馆体育馆\n" +
                "0806公园绿地|公共绿地\n" +
                "\n" +
                "09 特殊用地\n" +
                "0901军事|基地靶场\n" +
                "0902宗教|寺庙教堂\n" +
                "0903殡葬|墓地陵园\n" +
                "0904风景名胜|景区\n" +
                "\n" +
                "10 交通运输\n" +
                "1001铁路|线路场站\n" +
                "1002轨道交通|地铁轻轨\n" +
                "1003公路|高速国道\n" +
                "1004城镇道路|市政道路\n" +
                "1005机场|航空设施\n" +
                "1006港口码头|货运客运\n" +
                "1007管道运输|油气管道\n" +
                "\n" +
                "11 水域水利\n" +
                "1101河流|天然河道\n" +
                "1102湖泊|天然湖\n" +
                "1103水库|人工水库\n" +
                "1104坑塘|养殖塘\n" +
                "1105沿海滩涂|潮间带\n" +
                "1106内陆滩涂|河湖滩\n" +
                "1107沟渠|灌溉渠\n" +
                "1108水工建筑|堤坝闸站\n" +
                "\n" +
                "12 其他土地\n" +
                "1201空闲地|未利用\n" +
                "1202设施农地|温室养殖\n" +
                "1203田坎|耕地田埂\n" +
                "1204盐碱地|盐碱化\n" +
                "1205沼泽地|湿地\n" +
                "1206沙地|沙覆盖\n" +
                "1207裸土地|无植被";
    }

    /**
     * 2009-2018年数据提示词语
     */
    private String getComment2009_2018(){
        // Three-digit land-class codes for data from 2009 to 2018, in the same code, name and
        // description layout as the 2019 table.
        return "数据年份为2009-2018年间的国土调查数据，地类编码分类标准：\n" +
                "01 耕地\n" +
                "011水田|水源灌溉,种水稻等\n" +
                "012水浇地|灌溉旱作,种小麦蔬菜\n" +
                "013旱地|无灌溉,靠降水\n" +
                "\n" +
                "02 园地\n" +
                "021果园|苹果柑橘等\n" +
                "022茶园|茶树\n" +
                "023其他园地|桑树橡胶等\n" +
                "\n" +
                "03 林地\n" +
                "031有林地|树木郁闭≥0.2\n" +
                "032灌木林|灌木郁闭≥0.4\n" +
                "033其他林|疏林/苗圃等\n" +
                "\n" +
                "04 草地\n" +
                "041天然牧草|天然草本畜牧\n" +
                "042人工牧草|人工种植\n" +
                "043其他草地|未利用等\n" +
                "\n" +
                "05 商服用地\n" +
                "051批发零售|商场商铺\n" +
                "052住宿餐饮|宾馆饭店\n" +
                "053商务金融|写字楼银行\n" +
                "054其他商服|娱乐加油站\n" +
                "\n" +
                "06 工矿仓储\n" +
                "061工业|生产设施\n" +
                "062采矿|采石采矿\n" +
                "063仓储|物流堆场\n" +
                "\n" +
                "07 住宅\n" +
                "071城镇住宅|城市住宅\n" +
                "072农村宅基|村民住宅\n" +
                "\n" +
                "08 公共管理\n" +
                "081机关团体|政府单位\n" +
                "082科教文卫|学校医院\n" +
                "083公园绿地|公共绿地\n" +
                "\n" +
                "09 特殊用地\n" +
                "091军事|基地靶场\n" +
                "092宗教|寺庙教堂\n" +
                "093殡葬|墓地陵园\n" +
                "\n" +
                "10 交通\n" +
                "101铁路|线路场站\n" +
                "102公路|高速国道\n" +
                "103机场|航空设施\n" +
                "104港口|码头\n" +
                "105管道|油气管道\n" +
                "\n" +
                "11 水域\n" +
                "111河流|天然河道\n" +
                "112湖泊|天然湖\n" +                "113水库|人工水库\n" +
                "114坑塘|养殖塘\n" +
                "115沿海滩涂|潮间带\n" +
                "116内陆滩涂|河湖滩\n" +
                "117沟渠|灌溉渠\n" +
                "118水工|堤坝闸站\n" +
                "\n" +
                "12 其他\n" +
                "121空闲|未利用\n" +                "122设施农用|温室养殖\n" +
                "123田坎|耕地田埂\n" +
                "124盐碱|盐碱地\n" +
                "125沼泽|湿地\n" +
                "126沙地|沙覆盖\n" +
                "127裸地|无植被";
    }

    /**
     * 获取json模板对应的字符串
     */
    private String getJsonTempalte(){
        // The shape the model is told to return; the keys sql, tableIds and isStat must stay in
        // step with AiReturnResult, and tableIds tells the model to answer with the table ids from
        // the schema.
        return "[{\"sql\": \"sql语句\",\"tableIds\": \"表id\",\"isStat\":\"false/true，Bool型，是否统计\"}]";
    }

    /**
     * 获取表结构
     */
    private String getSchema(List<AiCatalogDataNodeDTO> catalogDataNodes){
        // One map per catalog node, keyed by the Chinese labels the prompts use, with the node's
        // fields nested as a list; the list is serialized to a JSON string at the end.
        List<Map<String,Object>> schemaList=new ArrayList<>();
        for (AiCatalogDataNodeDTO catalogNode : catalogDataNodes) {
            // Nodes from the cache may lack their dataset; the full node detail is loaded and its
            // properties are copied onto the cached object, so the fill persists for later users
            // of the same list.
            if (catalogNode.getDataset() == null) {
                AppCatalogDataNodeDTO temp= (AppCatalogDataNodeDTO) appCatalogNodeService.getNodeDetail(catalogNode.getNodeId());
                BeanUtil.copyProperties(temp,catalogNode);
            }
            Map<String,Object> schema=new HashMap<>();
            schema.put("表名称", catalogNode.getDataset().getName());
            schema.put("表别名", catalogNode.getNodeName());
            // Tags are joined with commas, e.g. [a, b] becomes "a,b"; a null or empty tag list
            // gives null.
            schema.put("表标签", catalogNode.getTypes()!=null&&!catalogNode.getTypes().isEmpty()? String.join(",", catalogNode.getTypes()) : null);
            schema.put("表id", catalogNode.getNodeId());
            // The node phase is sent as the data year, which the year rules use to decide whether
            // a year filter is allowed.
            schema.put("数据年份", catalogNode.getNodePhase());

            List<Map<String,Object>> fields=new ArrayList<>();
            for (CatalogDataNodeFieldsDTO column : catalogNode.getFields()) {
                Map<String, Object> field = new HashMap<>();
                // Field names are lower-cased to match PostgreSQL's folding of unquoted
                // identifiers in the generated SQL.
                field.put("字段名", column.getName().toLowerCase());
                field.put("字段类型", FieldType.getByValue((column.getFieldType())).toString());
                //字段别名
                field.put("字段别名",StrUtil.isBlank(column.getAliasName())?column.getName():column.getAliasName());
                fields.add(field);
            }
            schema.put("字段列表", fields);
            schemaList.add(schema);
        }
        // This JSON text becomes the schema slot of the table-structure message; an empty node
        // list gives an empty JSON array.
        return JSONUtil.toJsonStr(schemaList);
    }

}
