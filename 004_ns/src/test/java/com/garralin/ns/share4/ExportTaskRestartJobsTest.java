/*
 * Runs one approved data application end to end on the full application context and a
 * PostGIS-capable database. It seeds a default district with a unit-square county and a one-point
 * table, applies for that table limited to the county, and approves it. It then replaces the
 * export service's ExportTaskService with a fresh instance to stand for a restart, checks that the
 * check list still reports success, and restores the original. Finally it downloads the zip as the
 * applicant and confirms that a second user is refused.
 */
package com.garralin.ns.share4;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.share4.constant.datacenter.EnumDataExportStatus;
import com.garralin.ns.share4.controller.datacenter.DataApplyController;
import com.garralin.ns.share4.controller.datacenter.DataCheckController;
import com.garralin.ns.share4.service.datacenter.ShareDataExportTaskService;
import com.garralin.ns.sys.TestLogin;
import com.garralin.webstore.export.service.ExportTaskService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 数据申请审核通过后的导出任务，在导出服务重新启动（新的服务实例）后仍能在审核列表（/dataCenter/check/listPage）中查到其状态；导出的数据可由申请人下载（zip），他人不能 */
@SpringBootTest(classes = NsApiApplication.class)
class ExportTaskRestartJobsTest {

    @Autowired
    DataApplyController dataApplyController;
    @Autowired
    DataCheckController dataCheckController;
    @Autowired
    ShareDataExportTaskService shareDataExportTaskService;
    @Autowired
    ApplicationContext context;
    @Autowired
    TestLogin testLogin;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Every seeded row stays in the database after the test, so the inserts are written to be
     * re-runnable.
     */
    @Test
    void exportStatusOutlivesARestartOfTheExportService() throws Exception {
        // The nanoTime suffixes keep each run's login, application name and district code apart
        // from rows left by earlier runs.
        String token = testLogin.login("ex-" + System.nanoTime()), name = "导出" + System.nanoTime(), code = "ex" + System.nanoTime();
        // This inserts a default district only when none exists, so a database that already has a
        // default reuses it.
        jdbcTemplate.update("insert into tbdm_district(f_code, f_name, f_is_default) select 'dz-t', '测试区划', true where not exists (select 1 from tbdm_district where f_is_default)");
        // This adds a county item at level index 3 with polygon (0 0)-(1 1) under the lowest-id
        // default district, keyed by the run's unique code.
        jdbcTemplate.update("insert into tbdm_district_item(f_district_id, f_code, f_name, f_level_index, f_shape) select f_id, ?, '测试县', 3,"
                + " st_geomfromtext('POLYGON((0 0,1 0,1 1,0 1,0 0))') from tbdm_district where f_is_default order by f_id limit 1", code);
        // The point (0.5 0.5) lies inside the county square, so the export is expected to contain
        // exactly this row. Using id 1 with "on conflict do nothing" lets reruns pass.
        jdbcTemplate.execute("create table if not exists s4_share4_data (id int primary key, geom geometry)");
        jdbcTemplate.update("insert into s4_share4_data values (1, st_geomfromtext('POINT(0.5 0.5)')) on conflict do nothing");
        // Standalone MockMvc wraps only these controller beans, so the token travels as an
        // access_token header that the controllers read directly.
        MockMvc apply = MockMvcBuilders.standaloneSetup(dataApplyController).build();
        MockMvc check = MockMvcBuilders.standaloneSetup(dataCheckController).build();
        // The response's "result" field holds the new application id, and the detail restricts the
        // data to the county through xzqLimit.
        String id = JSON.parseObject(apply.perform(post("/dataCenter/apply/add").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\",\"detail\":[{\"dataId\":\"default:s4_share4_data\",\"dataName\":\"资料\",\"dataType\":7,\"xzqLimit\":\"" + code + "\"}]}"))
                .andReturn().getResponse().getContentAsString()).getString("result");
        // Posting checkStatus 2 approves the application. The Succeed assertion further down
        // expects the export to be finished once this call returns.
        check.perform(post("/dataCenter/check/check").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + id + "\",\"checkStatus\":2}")).andExpect(jsonPath("$.status").value("OK"));

        // the export service of a restarted program: a new instance
        Object target = AopTestUtils.getUltimateTargetObject(shareDataExportTaskService);
        // Unwrapping the proxies first makes the field read and write hit the real bean and not a
        // Spring proxy.
        Object running = ReflectionTestUtils.getField(target, "exportTaskService");
        // createBean builds an unregistered ExportTaskService with its dependencies injected, so
        // none of the running instance's in-memory state carries over. Any status found afterwards
        // must come from storage.
        ReflectionTestUtils.setField(target, "exportTaskService", context.getAutowireCapableBeanFactory().createBean(ExportTaskService.class));
        // The finally block puts the original instance back even when an assertion fails, so later
        // tests that share the cached context are not affected.
        try {
            // Filtering by this run's unique name makes rows[0] this application.
            check.perform(get("/dataCenter/check/listPage").header("access_token", token).param("name", name))
                    .andExpect(jsonPath("$.status").value("OK"))
                    .andExpect(jsonPath("$.rows[0].id").value(id))
                    .andExpect(jsonPath("$.rows[0].dataExprotStatus").value(EnumDataExportStatus.Succeed.value));
        } finally {
            ReflectionTestUtils.setField(target, "exportTaskService", running);
        }
        // the download: the exported folder zipped, the county's rows of the data as GeoJSON
        byte[] zip = apply.perform(get("/dataCenter/apply/downloadFile").header("access_token", token).param("applyId", id).accept(MediaType.ALL))
                .andReturn().getResponse().getContentAsByteArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The entry path is the county name, "_", the district code, then the detail's
            // dataName with .geojson; for example, "测试县_ex123/资料.geojson".
            assertThat(in.getNextEntry().getName()).endsWith("测试县_" + code + "/资料.geojson");
            // Here readAllBytes reads only the current zip entry, which should hold the seeded
            // point's coordinates.
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8)).contains("\"coordinates\":[0.5,0.5]");
        }
        // another user's download of the same application is refused
        String other = testLogin.login("ex-" + System.nanoTime());
        // Without an exception handler in standalone MockMvc, perform throws, and the refusal
        // message is found on the root cause.
        assertThatThrownBy(() -> apply.perform(get("/dataCenter/apply/downloadFile").header("access_token", other).param("applyId", id).accept(MediaType.ALL)))
                .hasRootCauseMessage("无权下载该申请");
    }
}
