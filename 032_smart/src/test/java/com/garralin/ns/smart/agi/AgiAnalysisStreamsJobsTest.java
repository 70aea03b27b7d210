/*
 * Drives the chat and history controllers end to end against a local HTTP server whose handlers
 * answer as the AnythingLLM, DeepSeek and Metaso APIs. Before each test, standIns logs in a fresh
 * user and points the ai-tools parameters at that server; afterwards, restore closes the swaps and
 * stops the server. Questions are posted through front, which returns the stored question's id.
 * Analyses finish in the background, so tests poll the history service until the linked answer
 * leaves status 0. stream reads a server-sent event response whether it ends normally or with an
 * error.
 */
package com.garralin.ns.smart.agi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.chat.LocalLlmBase;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.agi.controller.AgiAnalysisChatController;
import com.garralin.ns.smart.agi.controller.AgiAnalysisHistoryController;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;
import com.garralin.ns.smart.agi.service.AgiAnalysisHistoryService;
import com.garralin.ns.smart.agi.service.AgiAnalysisResultService;
import com.garralin.ns.smart.fzxz.scheduler.FzxzTaskScheduler;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.stubs.llm.AnythingLlmHandler;
import com.garralin.stubs.llm.LlmHandler;
import com.garralin.stubs.llm.MetasoHandler;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /agiAnalysis/chat and /agiAnalysis/history success paths on the AnythingLLM, DeepSeek and Metaso stand-ins:
 * a znfx chat (AnythingLLM thread, extracted parameters run as a site selection), a znwd search, a DeepSeek stream
 * and a znjs search on the OpenAI-compatible stand-in (ai.configPath pointed at it).
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AgiAnalysisStreamsJobsTest {

    @Autowired AgiAnalysisChatController agiAnalysisChatController;
    @Autowired AgiAnalysisHistoryController agiAnalysisHistoryController;
    @Autowired AgiAnalysisHistoryService agiAnalysisHistoryService;
    @Autowired AgiAnalysisResultService agiAnalysisResultService;
    @Autowired FzxzModelService fzxzModelService;
    @Autowired FzxzTaskService fzxzTaskService;
    @Autowired FzxzTaskScheduler fzxzTaskScheduler;
    @Autowired SysParamsService sysParamsService;
    @Autowired RedisTemplate<String, Object> redisTemplate;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired AiApplicationProvider aiApplicationProvider;
    @Autowired TestLogin testLogin;

    /**
     * Started anew for each test and stopped in restore.
     */
    HttpServer server;
    /**
     * Opened in standIns and closed one by one in restore after each test.
     */
    List<SysParamSwap> urls;
    /**
     * Access token of the current test's user; front and the calls that need a logged-in user send
     * it.
     */
    String token;

    @BeforeEach
    void standIns() throws Exception {
        // A random id plus a nanoTime name gives every test its own user, so chats never share an
        // owner.
        token = testLogin.login(SysUser.builder().id(UUID.randomUUID().toString()).username("u" + System.nanoTime()).userLevel(0).build());
        // Port 0 lets the system choose a free port, which is read back two lines later to build
        // the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/anythingllm", new AnythingLlmHandler());
        server.createContext("/llm", new LlmHandler());
        server.createContext("/metaso", new MetasoHandler());
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each swap rewrites one ai-tools parameter to a path on the local server. The lambda
        // receives the current value and ignores it.
        urls = List.of(new SysParamSwap(jdbcTemplate, "ai-tools", "anythingLLM-api", shipped -> local + "/anythingllm/api/v1"),
                new SysParamSwap(jdbcTemplate, "ai-tools", "deepseek-api", shipped -> local + "/llm"),
                new SysParamSwap(jdbcTemplate, "ai-tools", "metaso-api", shipped -> local + "/metaso"));
    }

    @AfterEach
    void restore() {
        // As an @AfterEach this runs even when the test fails, so the next test starts from the
        // same parameters with a new server.
        urls.forEach(SysParamSwap::close);
        server.stop(0);
    }

    @Test
    void znfxRunsExtractedSiteSelectionThenSearchAndStream() throws Exception {
        String name = "工业" + UUID.randomUUID();
        // The site-selection engine's base URL comes from the geoserver3 parameter. A service is
        // created there directly, so the model below can carry its id.
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        String serviceId = JsonPath.read(HttpUtil.post(engine + "/rest/manage/fzxz/save", "{\"name\":\"" + name + "\"}"), "$.Results.id");
        // The model has two limit layers, 基本农田 and 生态红线, and land type 0601. The question later
        // restricts only one of those layers.
        String modelId = fzxzModelService.saveModel(JSONObject.parseObject("{\"name\":\"" + name + "\",\"type\":2,\"serviceId\":\"" + serviceId + "\",\"ydlx\":\"0601\","
                + "\"limitLayers\":[{\"layerId\":\"L1\",\"layerAlias\":\"基本农田\"},{\"layerId\":\"L2\",\"layerAlias\":\"生态红线\"}]}",
                com.garralin.ns.smart.fzxz.entity.FzxzModel.class)).getId();
        // Seeds the land-type tree under the key fzxzLandType:<modelId>. The tree holds 06 工矿仓储用地
        // with the child 0601 工业用地, the code the model was saved with.
        redisTemplate.boundValueOps("fzxzLandType:" + modelId).set(new java.util.ArrayList<>(List.of(JSONObject.parseObject(
                "{\"code\":\"06\",\"codeName\":\"工矿仓储用地\",\"children\":[{\"code\":\"0601\",\"codeName\":\"工业用地\",\"children\":[]}]}"))));

        MockMvc chats = MockMvcBuilders.standaloneSetup(agiAnalysisChatController).build();
        // data is the new chat's id, the pid that scopes every history call below.
        String pid = JsonPath.read(chats.perform(post("/agiAnalysis/chat/saveOrUpdate").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"选址\",\"type\":\"znfx\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        MockMvc history = MockMvcBuilders.standaloneSetup(agiAnalysisHistoryController).build();
        // Appended to the question, so the reply carries these values back as the extracted
        // parameters: 兴庆区 (640104), 1 to 5 公顷, and 生态红线 marked 禁止.
        String ask = "{\"uniqueKey\":\"yhxz\",\"modelName\":\"" + name + "\",\"xzqdm\":\"640104\",\"xzqmc\":\"兴庆区\",\"minArea\":1,\"maxArea\":5,\"unit\":\"公顷\","
                + "\"limitLayers\":[{\"id\":\"生态红线\",\"limitType\":\"禁止\"}]}";
        // Quotes are escaped because the JSON sits inside the message string of the request body.
        // front returns the stored question's id.
        String userId = front(history, pid, "{\"message\":\"在兴庆区选工业用地 " + ask.replace("\"", "\\\"") + "\"}");
        // the chat and the question belong to the request's logged-in user
        assertThat(jdbcTemplate.queryForObject("select f_user_id from tb_agi_analysis_chat where f_id = ?", String.class, pid)).isEqualTo(testLogin.userId(token));
        assertThat(agiAnalysisHistoryService.getById(userId).getContent().getString("userId")).isEqualTo(testLogin.userId(token));
        // Starts the analysis of that question; the answer is written later as a separate record
        // that the question's relation points to.
        history.perform(get("/agiAnalysis/history/znfx/" + pid).param("id", userId));
        AgiAnalysisHistory answer = null;
        // Polls up to 40 times at 500 ms, about 20 s, and stops once the linked answer exists with
        // a status other than 0. If the relation never fills, answer stays null and the next line
        // throws.
        for (int i = 0; i < 40 && (answer == null || answer.getStatus() == 0); i++) {
            Thread.sleep(500);
            // Calling the sync by hand moves the site-selection task forward on each pass instead
            // of waiting for its schedule.
            fzxzTaskScheduler.syncTaskStatus();
            answer = agiAnalysisHistoryService.getById(agiAnalysisHistoryService.getById(userId).getRelation());
        }
        assertThat(answer.getError()).isNull();
        assertThat(answer.getKey()).isEqualTo("yhxz");
        // The summary is built from the extracted values. minArea 1 and maxArea 5 print as 1.0 and
        // 5.0 with the unit 公顷, and 禁止 on 生态红线 becomes 禁止压占生态红线.
        assertThat(answer.getContent().getString("message")).isEqualTo("当前分析的功能是优化选址！在兴庆区范围内查询用地面积1.0——5.0公顷的工业用地。限定区域如下：禁止压占生态红线");
        assertThat(agiAnalysisResultService.getById(answer.getId())).isNotNull();
        // The task keeps only the limit layer the question named by its alias, so the model's
        // other layer, 基本农田, is left out.
        assertThat(fzxzTaskService.getById(answer.getContent().getJSONObject("result").getString("id")).getParam()).contains("生态红线").doesNotContain("基本农田");

        // (standalone MockMvc writes String SSE data in ISO-8859-1, so the streamed texts below are ASCII)
        // znwd: Metaso search of the scene's knowledge; a scene without a token is refused
        String search = front(history, pid, "{\"message\":\"farmland policy\",\"sceneId\":\"kb\"}");
        // The response must hold a reference event, text about the query and the [DONE]
        // terminator.
        assertThat(stream(history, "/agiAnalysis/history/znwd/" + pid + "/stream", search)).contains("set-reference").contains("farmland").contains("[DONE]");
        String unknown = front(history, pid, "{\"message\":\"x\",\"sceneId\":\"nosuch\"}");
        // The unknown scene ends the stream in an error, which stream swallows; no text may have
        // been appended before that.
        assertThat(stream(history, "/agiAnalysis/history/znwd/" + pid + "/stream", unknown)).doesNotContain("append-text");

        // chat streams: DeepSeek with the earlier records as history, the answer echoing the question; [DONE] ends it cleanly
        String chat = front(history, pid, "{\"message\":\"Xingqing\"}");
        // The endpoint answers asynchronously, and getAsyncResult waits up to 20 s for it to
        // finish.
        MvcResult streams = history.perform(get("/agiAnalysis/history/chat/" + pid + "/streams").param("id", chat)).andReturn();
        assertThat(streams.getAsyncResult(20000)).isNull(); // no error ends it
        assertThat(streams.getResponse().getContentAsString(StandardCharsets.UTF_8)).contains("{\"delta\":{\"content\":\"Xingqing\"}}");
    }

    /**
     * The answer must fail with 模型不存在 under the key yhxz. This shows that the letters OK inside
     * the model name are read as part of the name.
     */
    @Test
    void znfxReadsAReplyHoldingTheLettersOk() throws Exception {
        String pid = JsonPath.read(MockMvcBuilders.standaloneSetup(agiAnalysisChatController).build()
                .perform(post("/agiAnalysis/chat/saveOrUpdate").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"选址\",\"type\":\"znfx\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        MockMvc history = MockMvcBuilders.standaloneSetup(agiAnalysisHistoryController).build();
        // the reply names a model "OK仓储" that no site-selection model carries
        String ask = front(history, pid, "{\"message\":\"用OK仓储选址 {\\\"uniqueKey\\\":\\\"yhxz\\\",\\\"modelName\\\":\\\"OK仓储\\\"}\"}");
        history.perform(get("/agiAnalysis/history/znfx/" + pid).param("id", ask));
        AgiAnalysisHistory answer = null;
        // Polls 40 times at 250 ms, about 10 s. No scheduler sync is called, because the missing
        // model is expected to fail the answer before any task runs.
        for (int i = 0; i < 40 && (answer == null || answer.getStatus() == 0); i++) {
            Thread.sleep(250);
            answer = agiAnalysisHistoryService.getById(agiAnalysisHistoryService.getById(ask).getRelation());
        }
        assertThat(answer.getKey()).isEqualTo("yhxz");
        assertThat(answer.getError()).isEqualTo("模型不存在");
    }

    @Test
    void znjsAnswersThroughTheChatModelAndStoresAFailedTopic() throws Exception {
        // The provider's config path is saved, then pointed at a config built for the local
        // server's port. The finally block puts the saved path back.
        Object shippedConfig = ReflectionTestUtils.getField(aiApplicationProvider, "applicationConfigPath");
        ReflectionTestUtils.setField(aiApplicationProvider, "applicationConfigPath", LocalLlmBase.aiConfig(server.getAddress().getPort()));
        try {
            String pid = JsonPath.read(MockMvcBuilders.standaloneSetup(agiAnalysisChatController).build()
                    .perform(post("/agiAnalysis/chat/saveOrUpdate").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"检索\",\"type\":\"znjs\"}")).andReturn().getResponse().getContentAsString(), "$.data");
            MockMvc history = MockMvcBuilders.standaloneSetup(agiAnalysisHistoryController).build();
            // Without /stream the endpoint answers in a single JSON body; the chat model echoes
            // the message, so the content equals the question.
            String answer = history.perform(get("/agiAnalysis/history/znjs/" + pid).param("message", "兴庆区的耕地").param("topic", "chat"))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            assertThat((String) JsonPath.read(answer, "$.data.content")).isEqualTo("兴庆区的耕地");

            // the knowledge topic's model has no tool chat: the stream stores the reply as failed
            history.perform(get("/agiAnalysis/history/znjs/" + pid + "/stream").header("access_token", token).param("message", "耕地").param("topic", "knowledge"))
                    .andReturn().getAsyncResult(20000);
            // Finds the reply by chat and status -1. one() fails if more than one record matches,
            // so exactly one failed reply may exist in this fresh chat.
            AgiAnalysisHistory failed = agiAnalysisHistoryService.lambdaQuery().eq(AgiAnalysisHistory::getPid, pid).eq(AgiAnalysisHistory::getStatus, -1).one();
            assertThat(failed.getType()).isEqualTo(2);
            assertThat(failed.getMsg()).contains("AtlasClient暂未实现");
        } finally {
            ReflectionTestUtils.setField(aiApplicationProvider, "applicationConfigPath", shippedConfig);
        }
    }

    /**
     * Posts a question to the chat and returns data[0].id, the stored question's id. The body is
     * read as UTF-8 because it can hold Chinese text.
     */
    String front(MockMvc history, String pid, String body) throws Exception {
        return JsonPath.read(history.perform(post("/agiAnalysis/history/front/" + pid).header("access_token", token).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.data[0].id");
    }

    /**
     * Requests the SSE endpoint for a stored question, waits up to 20 s for the async result, and
     * returns everything written to the response.
     */
    String stream(MockMvc history, String url, String id) throws Exception {
        MvcResult result = history.perform(get(url).param("id", id)).andReturn();
        try {
            result.getAsyncResult(20000);
        } catch (Exception ignored) {
            // a stream that ends in an error keeps what it sent before
        }
        return result.getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
