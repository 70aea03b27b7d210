package com.garralin.ns.geoserver3;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFX_YZFX;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IGeoToolService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The geoserver3 engine clients (real beans, settings from sys_param on local PostgreSQL) against the
 * engine stand-in.
 */
@SpringBootTest(classes = Geoserver3ClientTest.Config.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "spring.datasource.url=jdbc:postgresql://localhost:5432/ns", "spring.datasource.username=ns", "spring.datasource.password=ns"})
class Geoserver3ClientTest {

    @SpringBootConfiguration
    @ImportAutoConfiguration({DataSourceAutoConfiguration.class, JdbcTemplateAutoConfiguration.class})
    @ComponentScan("com.garralin.ns.geoserver3")
    @Import(SysParamsService.class)
    static class Config {
    }

    static HttpServer engine;

    @BeforeAll
    static void startEngine() throws Exception {
        engine = StubServers.start(0);
    }

    @AfterAll
    static void stopEngine() {
        engine.stop(0);
    }

    @MockBean DataSourceService dataSourceService;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired IYZFXService yzfxService;
    @Autowired IGLFXService glfxService;
    @Autowired IGeoserver3TaskService taskService;
    @Autowired IGeoToolService geoToolService;

    String savedUrl;

    @BeforeEach
    void settings() {
        jdbcTemplate.execute("create table if not exists sys_param_group(id bigserial primary key, \"key\" varchar(100), name varchar(200))");
        jdbcTemplate.execute("create table if not exists sys_param(id bigserial primary key, group_id bigint, \"key\" varchar(100), \"value\" text, \"desc\" varchar(500))");
        if (jdbcTemplate.queryForList("select id from sys_param_group where \"key\" = 'geoserver3'").isEmpty()) {
            jdbcTemplate.update("insert into sys_param_group(\"key\", name) values ('geoserver3', '应用支撑服务引擎')");
        }
        Map<String, String> values = Map.of("serverUrl", "http://localhost:18090/geoserver3", "ApplicationGUID", "onemap",
                "access_key", "onemap-key", "saveRecord", "false", "version", "3.1");
        values.forEach((k, v) -> {
            if (jdbcTemplate.queryForList("select p.id from sys_param p join sys_param_group g on g.id = p.group_id where g.\"key\" = 'geoserver3' and p.\"key\" = ?", k).isEmpty()) {
                jdbcTemplate.update("insert into sys_param(group_id, \"key\", \"value\") select id, ?, ? from sys_param_group where \"key\" = 'geoserver3'", k, v);
            }
        });
        savedUrl = value("serverUrl");
        setUrl("http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3");
    }

    @AfterEach
    void restore() {
        setUrl(savedUrl);
    }

    @Test
    void analysesBlocksAgainstTheEngineLayers() {
        TbAnalysisYZFXDetail yzfx = new TbAnalysisYZFXDetail();
        yzfx.setName("dltb_yzfx_" + System.nanoTime());
        yzfx.setLayer("DLTB");
        yzfx = yzfxService.save(yzfx);
        assertThat(yzfxService.checkIsExist(yzfx.getName())).isTrue();

        TbAnalysisGLFX_YZFX item = new TbAnalysisGLFX_YZFX();
        item.setYzfxId(yzfx.getId());
        item.setYear("2023");
        item.setOrder(1);
        TbAnalysisGLFXDetail glfx = new TbAnalysisGLFXDetail();
        glfx.setName("glfx_" + System.nanoTime());
        glfx.setYzfxList(List.of(item));
        glfx = glfxService.save(glfx);
        assertThat(glfxService.findById(glfx.getId()).getYzfxList()).hasSize(1);

        // a block straddling the 耕地 / 林地 cells at 113E: half of it in each
        String wkt = "POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))";
        Map<String, Object> param = new HashMap<>();
        param.put("Blocks", List.of(Map.of("WKT", wkt, "DK_ID", "1", "WKID", "4490")));
        List<GLFXResult> results = glfxService.analysis(param, glfx.getName());
        assertThat(results).hasSize(1);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) results.get(0).getResults();
        assertThat(rows).extracting(r -> r.get("DLMC")).containsExactlyInAnyOrder("耕地", "林地");
        double total = geoToolService.queryProjectArea(List.of(wkt));
        assertThat(rows).allSatisfy(r -> assertThat(((Number) r.get("MJ")).doubleValue()).isCloseTo(total / 2, org.assertj.core.data.Offset.offset(total * 0.01)));

        JSONObject response = yzfxService.analysis(new HashMap<>(param), yzfx.getName());
        String taskId = response.getString("UniqueTaskID");
        TbAnalysisTask task = taskService.findTaskById(taskId);
        assertThat(task.getStatus()).isEqualTo(200);
        assertThat(yzfxService.getCoverInfo(taskId).getJSONObject("Results").getIntValue("count")).isEqualTo(2);

        assertThat(geoToolService.inverseGeoCoding(null, "POINT(113.5 29)")).extracting(v -> v.getDistrict()).containsExactly("乙县");

        // a glfx whose name is taken is refused by the engine
        TbAnalysisGLFXDetail twin = new TbAnalysisGLFXDetail();
        twin.setName(glfx.getName());
        assertThatThrownBy(() -> glfxService.save(twin)).hasMessageContaining("已存在同名服务");
    }

    private String value(String key) {
        return jdbcTemplate.queryForObject("select p.\"value\" from sys_param p join sys_param_group g on g.id = p.group_id where g.\"key\" = 'geoserver3' and p.\"key\" = ?", String.class, key);
    }

    private void setUrl(String url) {
        jdbcTemplate.update("update sys_param set \"value\" = ? where \"key\" = 'serverUrl' and group_id = (select id from sys_param_group where \"key\" = 'geoserver3')", url);
    }
}
