/*
 * Tests the parts that talk to outside services: the 长规 platform sync and token, the multi-date
 * GIF, and the overlay-statistics task life cycle. Controllers run in standalone MockMvc, while
 * results are checked through the injected services or with direct HTTP calls to UIS and the
 * engine. The two djtj tests share TJ_PARAM and the tb_biz_task table, where status 1 means
 * waiting and 2 means finished. One test waits for the scheduled poll to copy the engine's state.
 * The other relays the engine's completion callback into TaskController, temporarily replacing the
 * record service's callBackUrl and the static task-finished listener list, and restores both in
 * finally.
 */
package com.garralin.ns.onemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.TaskController;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.onemap.controller.djtj.SuperimposedStatisticalRecordController;
import com.garralin.ns.onemap.controller.externaldata.ChangGuiZWPTController;
import com.garralin.ns.onemap.controller.multidate.multidateController;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.onemap.djtj.service.SuperimposedStatisticalRecordService;
import com.garralin.ns.onemap.djtj.service.impl.SuperimposedStatisticalRecordServiceImpl;
import com.garralin.ns.onemap.externaldata.service.IUserService;
import com.garralin.ns.task.constant.TaskListener;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 长规政务平台 token 与组织/用户同步（/cgzwpt）、多时相 GIF（/multidata）、叠加统计（DjtjTaskScheduler 定时轮询与 /task/callBack 完成回调），走本机替身
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapExternalJobsTest {

    /**
     * Groups by name, sums MJ, filters to DLMC='耕地' and gives an empty geometry range, so the
     * whole layer is counted.
     */
    static final String TJ_PARAM = "{\"fzzd\":\"name\",\"tjzb\":[\"MJ\"],\"filter\":\"DLMC='耕地'\",\"tjfw\":{\"geometryData\":[]}}";

    @Autowired
    private ChangGuiZWPTController changGuiZWPTController;
    @Autowired
    private multidateController multidateController;
    /**
     * Selected by bean name, so the 长规 implementation of IUserService is injected rather than
     * another one.
     */
    @Resource(name = "cgzwptUserServiceImpl")
    private IUserService userService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private SuperimposedStatisticalRecordService recordService;
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;
    @Autowired
    private SuperimposedStatisticalRecordController recordController;
    @Autowired
    private TaskController taskController;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Base URL of UIS, used to sign in as admin for the token request.
     */
    @Value("${sso.url}")
    private String uisUrl;

    @Test
    void cgzwptSyncAndToken() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(changGuiZWPTController).build();
        // Pulls organisations and users from the platform; a code of 200 means the sync succeeded.
        mvc.perform(post("/cgzwpt/syncChangguiInfo.action")).andExpect(jsonPath("$.code").value(200));
        // D1 > D2 > D3 in the platform becomes a three-level tree in the user service
        JSONObject d3 = userService.queryOrganization("Q_code_S_EQ=D3;").getJSONObject(0);
        // Levels count from 0, so D1, D2 and D3 sit at levels 0, 1 and 2.
        assertEquals(2, d3.getIntValue("level"));
        // User 1 carries the platform's uuid U1 in its params.
        assertEquals("U1", userService.getUserInfoById("1").getJSONObject("params").getString("uuid"));

        // UIS returns the sign-in token at data.accessToken; it is sent below as the access_token
        // header.
        String token = JSONObject.parseObject(HttpRequest.post(uisUrl + "/oauth2/access_token")
                .form("username", "admin").form("password", "admin").execute().body()).getJSONObject("data").getString("accessToken");
        // With a valid sign-in, the returned platform token data names userId U1.
        mvc.perform(get("/cgzwpt/getCgzhptToken.action").header("access_token", token))
                .andExpect(jsonPath("$.data", Matchers.containsString("\"userId\":\"U1\"")));
        // no sign-in token is refused before any remote call
        mvc.perform(get("/cgzwpt/getCgzhptToken.action")).andExpect(jsonPath("$.message").value("没有获取到token"));
    }

    @Test
    void multiDateGif() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(multidateController).build();
        String years = "[{\"dataYear\":\"2020\",\"serviceType\":\"wms\",\"serviceName\":\"yx2020\"},"
                + "{\"dataYear\":\"2021\",\"serviceType\":\"wms\",\"serviceName\":\"yx2021\"}]";
        // Requests a GIF over a 1×1 degree box from two WMS years, 120×90 pixels per frame and 500
        // between frames; result holds the task id.
        String body = mvc.perform(post("/multidata/createGIF").param("boxx", "POLYGON((112 28,113 28,113 29,112 29,112 28))")
                        .param("yearsStr", years).param("width", "120").param("height", "90").param("interval", "500"))
                .andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(body, "$.result");
        byte[] gif = mvc.perform(get("/multidata/down").param("taskid", taskId))
                .andExpect(content().contentTypeCompatibleWith("image/gif")).andReturn().getResponse().getContentAsByteArray();
        // getNumImages(true) reads the whole stream, so the count of 2 means one frame for each
        // year.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        assertEquals(2, reader.getNumImages(true));
        assertEquals(120, reader.getWidth(0));
        // an id outside the gif folder is not served
        mvc.perform(get("/multidata/down").param("taskid", "../" + taskId)).andExpect(content().bytes(new byte[0]));
        // an id with no gif is answered as an error, not as an empty download
        mvc.perform(get("/multidata/down").param("taskid", "x" + taskId)).andExpect(status().isInternalServerError());
    }

    @Test
    void djtjSchedulerStartsTheStatTask() throws Exception {
        // Creates a DLTB-by-XZQ overlay job on the engine directly and takes its taskId as the job
        // id to track.
        Integer jobId = JSONObject.parseObject(HttpRequest.post(geoserver3ConfigService.getUrl() + "/rest/djfx-custom")
                .body("{\"layer1Url\":\"geoserver:ds/public/DLTB\",\"layer2Url\":\"geoserver:ds/public/XZQ\"}").execute().body())
                .getJSONObject("Results").getInteger("taskId");
        // A new task waiting at status 1 with progress 0, which the scheduled poll checks.
        Task task = Task.builder().jobId(jobId).status(1).progress(0).name("DLTB|XZQ").build();
        // a job the engine does not know keeps polling
        Task unknown = Task.builder().jobId(-1).status(1).progress(0).name("DLTB|XZQ").build();
        // saveBatch fills in the generated ids that the record and the checks below use.
        taskService.saveBatch(List.of(task, unknown));
        SuperimposedStatisticalRecord record = SuperimposedStatisticalRecord.builder().taskId(task.getId())
                .tjParam(TJ_PARAM).build();
        recordService.save(record);
        // the scheduled poll (djtj.query.enable) copies the engine's state back
        for (int i = 0; i < 40 && taskService.getById(task.getId()).getStatus() == 1; i++) {
            // Polls up to 40 × 500 ms, about twenty seconds, and stops as soon as the task leaves
            // status 1.
            Thread.sleep(500);
        }
        // The known job is finished (2), while the unknown job id -1 is still waiting (1).
        assertEquals(2, taskService.getById(task.getId()).getStatus());
        assertEquals(1, taskService.getById(unknown.getId()).getStatus());
        // When the task finishes, the record gets the id of the default statistics task that the
        // engine ran.
        String statTaskId = recordService.getById(record.getId()).getDefaultStattaskId();
        assertNotNull(statTaskId);
        // 耕地 lies in the western district only
        JSONArray stat = geoserver3TaskService.findResult(statTaskId).getJSONArray("Results");
        // Only one group, 西区, holds 耕地.
        assertEquals(1, stat.size());
        assertEquals("西区", stat.getJSONObject(0).getString("name"));
        // Removes the two tasks and the record this test added.
        taskService.removeByIds(List.of(task.getId(), unknown.getId()));
        recordService.removeById(record.getId());
    }

    @Test
    void djtjSucceedCallBackFinishesTheTask() throws Exception {
        String layer1 = "n" + UUID.randomUUID(), layer2 = "n" + UUID.randomUUID(), scheme = UUID.randomUUID().toString();
        // Inserts both layer nodes in one statement: DLTB over public.dltb and 行政区 over
        // public.xzq.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, dataset_id) values (?, ?, '地类图斑', 2, 'default:public.dltb'),"
                + " (?, ?, '行政区', 2, 'default:public.xzq')", layer1, layer1, layer2, layer2);
        JSONObject record = new JSONObject().fluentPut("firstTableId", layer1).fluentPut("firstTableName", "DLTB")
                .fluentPut("secondTableId", layer2).fluentPut("secondTableName", "XZQ").fluentPut("schemeName", scheme)
                .fluentPut("taskType", 1).fluentPut("draft", 2).fluentPut("tjParam", TJ_PARAM)
                .fluentPut("groupFields", "name").fluentPut("statFields", List.of("MJ")).fluentPut("filter", "DLMC='耕地'");
        // Two MockMvc instances: one creates the statistics record, the other receives the relayed
        // callback.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(recordController).build(), callBack = MockMvcBuilders.standaloneSetup(taskController).build();
        // the engine calls back the callBackUrl it is given when its job is done; over HTTP the program refuses every
        // request (licence), so the engine's call is handed here to the /task/callBack controller behind the check
        HttpServer relay = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Replays the callback's path and query as a GET on TaskController, then answers with that
        // status and no body (length -1). try (ex) closes the exchange on every path.
        relay.createContext("/task/callBack", ex -> {
            try (ex) {
                ex.sendResponseHeaders(callBack.perform(get(ex.getRequestURI())).andReturn().getResponse().getStatus(), -1);
            } catch (Exception e) {
                // HttpHandler.handle may only throw IOException, so other failures are wrapped in
                // it.
                throw new IOException(e);
            }
        });
        relay.start();
        // Unwraps the Spring proxy so reflection reaches the implementation's field; the old value
        // is kept so finally can restore it.
        Object service = AopTestUtils.getTargetObject(recordService);
        Object callBackUrl = ReflectionTestUtils.getField(service, "callBackUrl");
        ReflectionTestUtils.setField(service, "callBackUrl", "http://localhost:" + relay.getAddress().getPort() + "/task/callBack");
        // the overlay-statistics listener runs once. The listener list is static: other Spring contexts cached in this
        // JVM registered theirs too, so only this program's one is kept meanwhile
        List<Predicate<Task>> listeners = TaskListener.getTaskFinishedListeners(), others = new ArrayList<>(listeners);
        // Emptied so that only the listener registered by postConstruct below reacts while this
        // test runs.
        listeners.clear();
        ((SuperimposedStatisticalRecordServiceImpl) service).postConstruct();
        try {
            // The first add creates the record and its task and answers with the creation message.
            mvc.perform(post("/superimposedStatisticalRecord/addSuperimposedStatisticalRecord").param("paramString", record.toJSONString()))
                    .andExpect(jsonPath("$.data").value("统计任务创建成功！请稍后……"));
            // one() throws if more than one record has this scheme name; the random scheme keeps
            // it single.
            SuperimposedStatisticalRecord saved = recordService.lambdaQuery().eq(SuperimposedStatisticalRecord::getSchemeName, scheme).one();
            // the engine numbers its jobs from 1 again when it restarts: tasks an earlier run left under this or later job ids go
            jdbcTemplate.update("delete from tb_biz_task where f_jobid >= ? and f_id <> ?", taskService.getById(saved.getTaskId()).getJobId(), saved.getTaskId());
            // Waits for the first run to finish before the refresh.
            awaitFinished(saved.getTaskId());
            // a refresh restarts the task (Init, which the poll does not read); the engine's Succeed callback finishes it
            mvc.perform(post("/superimposedStatisticalRecord/addSuperimposedStatisticalRecord")
                    .param("paramString", record.clone().fluentPut("refresh", true).toJSONString()));
            // After the refresh the poll does not read the Init status, so only the Succeed
            // callback through the relay can bring the task to 2.
            awaitFinished(saved.getTaskId());
            // The refreshed task ended finished, which shows the callback reached it.
            assertEquals(2, taskService.getById(saved.getTaskId()).getStatus());
            // so the statistic is answered again, not 统计数据正在生成中
            mvc.perform(post("/superimposedStatisticalRecord/addSuperimposedStatisticalRecord").param("paramString", record.toJSONString()))
                    .andExpect(jsonPath("$.data[0].name").value("西区"));
            // Deletes the record this test created through the service.
            recordService.deleteSuperimposedStatisticalRecord(saved);
        } finally {
            // Puts back the listeners from other cached contexts, the original callBackUrl and a
            // stopped relay, even when an assertion failed.
            listeners.clear();
            listeners.addAll(others);
            ReflectionTestUtils.setField(service, "callBackUrl", callBackUrl);
            relay.stop(0);
        }
    }

    /** Waits up to ten seconds for the task to be finished (status 2). */
    private void awaitFinished(String taskId) throws InterruptedException {
        // Twenty tries 500 ms apart make up the ten seconds. It returns without failing on
        // timeout, so callers assert the status themselves.
        for (int i = 0; i < 20 && taskService.getById(taskId).getStatus() != 2; i++) {
            Thread.sleep(500);
        }
    }
}
