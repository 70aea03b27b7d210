/*
 * Runs a code query task from setup to deletion. First it creates a scheme whose customConfig
 * names jzcx, tower and uav services, a group, and two layer nodes pointing at the geoserver3
 * engine's yzfx endpoints. A task is added for one square block, moved from status 0 to 1 by
 * calling the scheduler's polling directly, and read back. With the finished task, the test
 * queries the evidence endpoints around the block, the jzcx range queries and the task page with
 * and without a keyword. It ends with the empty-blocks refusal, the deletion and the scheme
 * removal.
 */
package com.garralin.ns.smart.codequery;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.codequery.controller.CodequeryCatalogController;
import com.garralin.ns.smart.codequery.controller.CodequerySchemeController;
import com.garralin.ns.smart.codequery.controller.CodequeryTaskController;
import com.garralin.ns.smart.codequery.scheduler.CodequeryScheduler;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /codequery/task on a scheme whose two layers are analysed by the geoserver3 engine stand-in; the running task is
 * finished by CodequeryScheduler's polling; evidence around the task (users, iron towers, drones of the services the
 * scheme's customConfig names) and the jzcx user query and statistics of a range; a task without blocks is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CodequeryTaskJobsTest {

    @Autowired CodequeryCatalogController codequeryCatalogController;
    @Autowired CodequerySchemeController codequerySchemeController;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired CodequeryTaskController codequeryTaskController;
    @Autowired CodequeryScheduler codequeryScheduler;
    @Autowired SysParamsService sysParamsService;
    @Autowired TestLogin testLogin;

    @Test
    void analyseLayersPollEvidencePageDelete() throws Exception {
        // A random name lets the lookup by f_name find only this scheme's row.
        String schemeName = "微观方案" + UUID.randomUUID();
        MockMvc schemes = MockMvcBuilders.standaloneSetup(codequerySchemeController).build();
        // The three service names in customConfig are the ones the jz, tower and drone endpoints
        // below query, and jzcx is also the path segment of the range calls.
        schemes.perform(post("/codequery/scheme/saveOrUpdate").param("name", schemeName)
                .param("customConfig", "{\"jzcxServiceName\":\"jzcx\",\"irontowerServiceName\":\"tower\",\"droneServiceName\":\"uav\"}"));
        String scheme = jdbcTemplate.queryForObject("select f_id from tb_onemap4_codequery_scheme where f_name = ?", String.class, schemeName);
        // The engine's base URL comes from the geoserver3 serverUrl parameter; each layer node's
        // url is that base plus /rest/yzfx/ and the layer code.
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(codequeryCatalogController).build();
        catalogs.perform(post("/codequery/catalog/group/SaveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme + "\",\"name\":\"现状\"}"));
        String group = JsonPath.read(catalogs.perform(get("/codequery/catalog/group/list").param("schemeId", scheme))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.result[0].id");
        for (String name : new String[]{"地类图斑", "行政区"}) {
            // 地类图斑 maps to DLTB and 行政区 to XZQ; the same code serves as the version mapping's
            // nodeId.
            String layer = name.equals("地类图斑") ? "DLTB" : "XZQ";
            catalogs.perform(post("/codequery/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme
                    + "\",\"groupId\":\"" + group + "\",\"name\":\"" + name + "\",\"type\":2,\"serviceType\":\"geoserver\",\"url\":\"" + engine + "/rest/yzfx/" + layer
                    + "\",\"versionTableMappings\":[{\"nodeId\":\"" + layer + "\",\"year\":\"2024\"}]}"));
        }
        // A fresh user owns only this task, so the page totals below count 1 and then 0.
        String token = testLogin.login("微观" + UUID.randomUUID());
        MockMvc tasks = MockMvcBuilders.standaloneSetup(codequeryTaskController).build();

        // The block spans 112.2 to 112.4 in longitude and 28.2 to 28.4 in latitude, so the point
        // 112.3/28.3 lies inside it.
        String request = "{\"schemeId\":\"" + scheme + "\",\"name\":\"查询一\",\"blocks\":[{\"DK_ID\":\"1\",\"WKT\":\"POLYGON((112.2 28.2,112.4 28.2,112.4 28.4,112.2 28.4,112.2 28.2))\"}]}";
        // the id comes back in "message": ResultResponse.success(String) resolves to BaseResponse's success(String message)
        String taskId = JsonPath.read(tasks.perform(post("/codequery/task/addAnalysisTask").header("Access_token", token).contentType(MediaType.APPLICATION_JSON).content(request))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.message");
        // Right after creation the task is still at status 0 and belongs to the token's user.
        tasks.perform(get("/codequery/task/info/" + taskId).header("Access_token", token))
                .andExpect(jsonPath("$.data.status").value(0)).andExpect(jsonPath("$.data.userId").value(testLogin.userId(token)));

        // Polling by hand finishes the task now instead of waiting for a schedule; the info call
        // then reports status 1.
        codequeryScheduler.pollingTask(true);
        String info = tasks.perform(get("/codequery/task/info/" + taskId).header("Access_token", token))
                .andExpect(jsonPath("$.data.status").value(1)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String result = JsonPath.read(info, "$.data.result");
        // The analysis result must name 耕地 and 西区 and must not contain 林地.
        assertThat(result).contains("耕地").contains("西区").doesNotContain("林地");

        // the engine holds a user, a tower and a drone at 112.3/28.3 (in the block), 112.6/28.6 (offline; a 40 km buffer reaches it) and 113.7/29.7
        String around = "/codequery/task/info/" + taskId;
        // The nearest block corner, 112.4/28.4, lies about 30 km from 112.6/28.6 (0.2° is roughly
        // 22 km north and 19.5 km east) and about 190 km from 113.7/29.7, so a 40000 buffer finds
        // two users, with 李四 second.
        tasks.perform(get(around + "/jzUsers").header("Access_token", token).param("buffer", "40000"))
                .andExpect(jsonPath("$.data.total").value(2)).andExpect(jsonPath("$.data.Results[1].NAME").value("李四"));
        // Without a buffer, only the tower inside the block counts.
        tasks.perform(get(around + "/towers").header("Access_token", token)).andExpect(jsonPath("$.data.total").value(1));
        // With online set to 0, only the offline drone at 112.6/28.6 remains, UAV-002.
        tasks.perform(get(around + "/jzDrone").header("Access_token", token).param("buffer", "40000").param("online", "0"))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.Results[0].SN").value("UAV-002"));
        // Inside the 40 km reach, one drone is online (in the block) and one is offline.
        tasks.perform(get(around + "/jzDroneOnOff").header("Access_token", token).param("buffer", "40000"))
                .andExpect(jsonPath("$.data.Results.ONLINE").value(1)).andExpect(jsonPath("$.data.Results.OFFLINE").value(1));
        tasks.perform(get(around + "/queryJzDroneLiveUrl").header("Access_token", token).param("sn", "UAV-001"))
                .andExpect(jsonPath("$.data.Results.LIVEURL").value("rtmp://localhost/live/UAV-001"));
        // This square spans 113.6 to 113.8 and 29.6 to 29.8, so only the point 113.7/29.7 falls in
        // it.
        String range = "{\"Blocks\":[{\"WKT\":\"POLYGON((113.6 29.6,113.8 29.6,113.8 29.8,113.6 29.8,113.6 29.6))\"}]}";
        tasks.perform(post("/codequery/task/jzcx/jzcx/queryUsers").contentType(MediaType.APPLICATION_JSON).content(range))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.Results[0].NAME").value("王五"));
        tasks.perform(post("/codequery/task/jzcx/jzcx/statUsers").contentType(MediaType.APPLICATION_JSON).content(range))
                .andExpect(jsonPath("$.data.Results.TOTAL").value(1)).andExpect(jsonPath("$.data.Results.ONLINE").value(1));
        // One task for this user, so the total is 1 and the only record is 查询一.
        tasks.perform(get("/codequery/task/page").header("Access_token", token).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.records[0].name").value("查询一"));
        // the total counts the rows the keyword keeps
        tasks.perform(get("/codequery/task/page").header("Access_token", token).param("page", "1").param("size", "10").param("keyword", "查询二"))
                .andExpect(jsonPath("$.data.total").value(0)).andExpect(jsonPath("$.data.records.length()").value(0));

        // without blocks nothing is created, and the refusal reaches the caller
        Exception noBlocks = assertThrows(Exception.class, () -> tasks.perform(post("/codequery/task/addAnalysisTask").header("Access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme + "\",\"blocks\":[]}")));
        // hasRootCauseMessage checks the innermost cause, beneath the wrapper that perform adds.
        assertThat(noBlocks).hasRootCauseMessage("blocks不能为空！");
        // Deleting the only task brings the user's page total back to 0, as the next request
        // asserts.
        tasks.perform(delete("/codequery/task/delete/" + taskId).header("Access_token", token));
        tasks.perform(get("/codequery/task/page").header("Access_token", token).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.total").value(0));
        // Removes the randomly named scheme, so scheme lookups by name in later runs still find a
        // single row.
        schemes.perform(post("/codequery/scheme/delete").param("id", scheme));
    }
}
