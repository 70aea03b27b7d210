package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.controller.AnalysisController;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 实时分析（/analysis）：按引擎任务统计压覆信息
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapAnalysisJobsTest {

    @Autowired
    @Qualifier("oneMapAnalysisController")
    private AnalysisController analysisController;
    @Autowired
    private IYZFXService yzfxService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void coverInfoOfAnEngineTask() throws Exception {
        HttpServer engine = StubServers.start(0);
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "geoserver3", "serverUrl",
                shipped -> "http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3")) {
            TbAnalysisYZFXDetail yzfx = new TbAnalysisYZFXDetail();
            yzfx.setName("dltb_" + System.nanoTime());
            yzfx.setLayer("DLTB");
            yzfx = yzfxService.save(yzfx);
            // a block over the 耕地 / 林地 cells at 113E
            Map<String, Object> param = new HashMap<>();
            param.put("Blocks", List.of(Map.of("WKT", "POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))", "DK_ID", "1", "WKID", "4490")));
            String taskId = yzfxService.analysis(param, yzfx.getName()).getString("UniqueTaskID");

            MockMvc mvc = MockMvcBuilders.standaloneSetup(analysisController).build();
            mvc.perform(get("/analysis/getCoverInfo").param("uniqueTaskId", taskId))
                    .andExpect(jsonPath("$.result.count").value(2));
            Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/analysis/getCoverInfo").param("uniqueTaskId", "no-such-task")));
            assertThat(e.getCause()).hasMessageContaining("任务不存在");
        } finally {
            engine.stop(0);
        }
    }
}
