/*
 * Drives the rule program's HTTP endpoints through MockMvc inside a full context, then checks the
 * database through the services and JDBC. Each request carries a random access token, which a stub
 * user service started before the context maps to user u1 with alias 测试员; the stub's URL replaces
 * spring.getUserMethodUrl. Tests share real tables, so names carry an 8-character random suffix,
 * new for each test because JUnit makes a fresh instance per method.
 */
package com.garralin.ns.rule;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.poi.excel.ExcelUtil;

import com.garralin.ns.rule.entity.BusinessOperationLog;
import com.garralin.ns.rule.entity.Rule;
import com.garralin.ns.rule.service.BusinessOperationLogService;
import com.garralin.ns.rule.service.RuleService;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

/**
 * The rule program's jobs against its real context, local PostgreSQL/Redis and the user-service stand-in.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class NsRuleApplicationTest {

    /**
     * A fresh token per run, so earlier runs' token entries cannot match.
     */
    static final String TOKEN = "t-" + UUID.randomUUID();
    static HttpServer stubs;

    /**
     * Dynamic property sources run before the context starts, so the stub must already be
     * listening here for user lookups during startup to reach it.
     */
    @DynamicPropertySource
    static void userService(DynamicPropertyRegistry registry) throws Exception {
        // Maps TOKEN to id u1, name tester and alias 测试员, which the log tests later expect to find
        // in rows.
        System.setProperty("stubs.user.tokens", TOKEN + "=u1,tester,测试员");
        int port;
        // Port 0 makes the OS pick a free port, and the socket is closed again before the stub
        // binds that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        stubs = StubServers.start(port);
        // The supplier is read lazily, after the stub has bound, and points the application's user
        // lookup at the stub.
        registry.add("spring.getUserMethodUrl", () -> "http://localhost:" + stubs.getAddress().getPort() + "/user/getUser");
    }

    @AfterAll
    static void stop() {
        // Stops the stub at once, with no grace delay.
        stubs.stop(0);
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    RuleService ruleService;
    @Autowired
    BusinessOperationLogService logService;
    @Autowired
    DataSource dataSource;
    @Autowired
    JdbcTemplate jdbcTemplate;

    final String unique = UUID.randomUUID().toString().substring(0, 8);

    /**
     * params are name and value pairs, so call(url, "id", "5") sends id=5; an odd count throws on
     * the last name.
     */
    MockHttpServletRequestBuilder call(String url, String... params) {
        MockHttpServletRequestBuilder b = post(url).header("access_token", TOKEN);
        for (int i = 0; i < params.length; i += 2) {
            b.param(params[i], params[i + 1]);
        }
        return b;
    }

    String addBusiness(String name) throws Exception {
        mvc.perform(call("/business/addBusiness", "name", name, "type", "2"))
                .andExpect(jsonPath("$.message").value("业务信息新建成功"));
        // The greedy regex keeps the last "id" value in the page body, which is the new business
        // only while the unique name returns a single row. If nothing matches, the whole body
        // comes back instead.
        return mvc.perform(call("/business/getBusinessPage", "name", name, "page", "1", "rows", "10"))
                .andReturn().getResponse().getContentAsString().replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
    }

    Rule rule(String pid, String name) {
        // getOne throws when more than one row matches, so this relies on rule names being unique
        // within a business.
        return ruleService.getOne(new QueryWrapper<Rule>().eq("f_pid", pid).eq("f_name", name));
    }

    @Test
    void ruleJobs() throws Exception {
        String pid = addBusiness("b-" + unique);
        String other = addBusiness("o-" + unique);
        mvc.perform(call("/rule/addRule", "pid", pid, "name", "r1", "type", "1", "state", "1"))
                .andExpect(jsonPath("$.message").value("业务规则新建成功"));
        String id = rule(pid, "r1").getId();
        // Renames r1 to r2, so later lookups use r2.
        mvc.perform(call("/rule/updateRule", "id", id, "pid", pid, "name", "r2", "type", "2", "state", "1"))
                .andExpect(jsonPath("$.message").value("业务规则修改成功"));
        mvc.perform(call("/rule/getRulePage", "pid", pid, "page", "1", "rows", "10"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].name").value("r2"));
        // Copies the rule into the second business, which then has an r2 of its own.
        mvc.perform(call("/rule/copyToOtherBusiness", "id", id, "pid", other))
                .andExpect(jsonPath("$.code").value(200));
        assertThat(rule(other, "r2")).isNotNull();
        // copying it again would put a second r2 into that business
        mvc.perform(call("/rule/copyToOtherBusiness", "id", id, "pid", other))
                .andExpect(jsonPath("$.message").value("新建失败：存在同名规则，请确认！"));
        // The refused copy left exactly one r2 in the other business.
        assertThat(ruleService.count(new QueryWrapper<Rule>().eq("f_pid", other).eq("f_name", "r2"))).isEqualTo(1);
        // an enabled rule may not be deleted
        mvc.perform(call("/rule/deleteRule", "id", id)).andExpect(jsonPath("$.message").value("删除失败：该规则正在启用，请确认！"));
        // Disabling with state 0 is what lets the next delete pass.
        mvc.perform(call("/rule/enableOrDisEnableRule", "id", id, "state", "0")).andExpect(jsonPath("$.code").value(200));
        mvc.perform(call("/rule/deleteRule", "id", id)).andExpect(jsonPath("$.message").value("业务规则删除成功"));
        assertThat(ruleService.getById(id)).isNull();
        // Only checks that the per-type statistics return a count for that type name.
        mvc.perform(call("/rule/countRuleStatic")).andExpect(jsonPath("$.data[?(@.type=='检测监管')].count").isNotEmpty());
    }

    @Test
    void businessJobs() throws Exception {
        String id = addBusiness("b-" + unique);
        // Same name with another type is refused, so names are unique regardless of type.
        mvc.perform(call("/business/addBusiness", "name", "b-" + unique, "type", "1"))
                .andExpect(jsonPath("$.message").value("新建失败：存在同名业务，请确认！"));
        mvc.perform(call("/business/updateBusiness", "id", id, "name", "c-" + unique, "type", "3"))
                .andExpect(jsonPath("$.message").value("业务信息修改成功"));
        // A rule added with state 0 is what the statistics must report as one disabled rule.
        mvc.perform(call("/rule/addRule", "pid", id, "name", "r", "type", "1", "state", "0"));
        mvc.perform(call("/business/countGroupBusinessStatic"))
                .andExpect(jsonPath("$.data[?(@.id=='" + id + "')].disEnableRuleTotal").value(1));
        mvc.perform(call("/business/deleteBusiness", "id", id)).andExpect(jsonPath("$.message").value("业务信息删除成功"));
        mvc.perform(call("/business/getBusinessPage", "id", id, "page", "1", "rows", "10")).andExpect(jsonPath("$.total").value(0));
        // Deleting the business also removed its rules.
        assertThat(ruleService.count(new QueryWrapper<Rule>().eq("f_pid", id))).isZero();
    }

    @Test
    void opLogWritesDifferencesAndListsAndExports() throws Exception {
        String id = addBusiness("b-" + unique);
        // Changes both name and type, so the edit log must list both fields.
        mvc.perform(call("/business/updateBusiness", "id", id, "name", "d-" + unique, "type", "4"));
        BusinessOperationLog row = logService.getOne(new QueryWrapper<BusinessOperationLog>().eq("f_pid", id).eq("f_type", 2));
        assertThat(row.getAlisName()).isEqualTo("测试员");
        assertThat(row.getModifyContent()).contains("\"beforeModify\":\"b-" + unique, "\"afterModify\":\"d-" + unique, "业务类别");

        // The filter is a part of the name: the suffix matches both the add row and the edit row,
        // which gives a total of 2.
        mvc.perform(call("/businessOperationLog/getBusinessOperationLogPage", "businessName", unique, "page", "1", "rows", "10"))
                .andExpect(jsonPath("$.total").value(2));
        // The export is a GET with the same filter, and its xlsx body is read back with Hutool.
        byte[] xlsx = mvc.perform(get("/businessOperationLog/exportBusinessOperationLogPage").param("businessName", unique))
                .andReturn().getResponse().getContentAsByteArray();
        List<List<Object>> sheet = ExcelUtil.getReader(new ByteArrayInputStream(xlsx)).read();
        assertThat(sheet).hasSize(4);
        assertThat(sheet.toString()).contains("新建业务", "编辑业务信息");
        // a call naming no business logs nothing, not the rows of the call before it
        mvc.perform(call("/business/deleteBusiness"));
        assertThat(logService.count(new QueryWrapper<BusinessOperationLog>().eq("f_pid", id).eq("f_type", 3))).isZero();
    }

    @Test
    void opLogOfTwoCallsAtOnceKeepsEachCallsOwn() throws Exception {
        String id = addBusiness("b-" + unique);
        CompletableFuture<Void> update;
        // the update waits on a lock of its row while a second call, an add, runs from start to end
        try (Connection lock = dataSource.getConnection();
             PreparedStatement st = lock.prepareStatement("select pg_backend_pid() from tb_business where id = ? for update")) {
            // With autocommit off, the row lock taken by FOR UPDATE is held until the rollback
            // below; with autocommit on, it would end with the select.
            lock.setAutoCommit(false);
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            rs.next();
            // The locking session's backend pid, used to find the sessions it blocks.
            int holder = rs.getInt(1);
            // Runs the update on another thread, where it stalls on the locked row.
            update = CompletableFuture.runAsync(() -> {
                try {
                    mvc.perform(call("/business/updateBusiness", "id", id, "name", "d-" + unique, "type", "4"))
                            .andExpect(jsonPath("$.message").value("业务信息修改成功"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            String waiting = "select count(*) from pg_stat_activity where ? = any(pg_blocking_pids(pid))";
            // Polls every 100 ms, up to 300 times (30 seconds), until PostgreSQL shows one session
            // blocked by the holder.
            for (int i = 0; i < 300 && jdbcTemplate.queryForObject(waiting, Integer.class, holder) == 0; i++) {
                Thread.sleep(100);
            }
            // Proves the update is really parked on the lock before the add runs.
            assertThat(jdbcTemplate.queryForObject(waiting, Integer.class, holder)).isOne();
            // This add runs from start to end while the update is still parked.
            addBusiness("e-" + unique);
            // Rollback frees the row; nothing was changed through this connection.
            lock.rollback();
        }
        // Waits up to 30 seconds for the update; a failed assertion inside it surfaces here
        // wrapped in an ExecutionException.
        update.get(30, TimeUnit.SECONDS);
        BusinessOperationLog row = logService.getOne(new QueryWrapper<BusinessOperationLog>().eq("f_pid", id).eq("f_type", 2));
        assertThat(row).isNotNull();
        // The update's log still holds its own before and after names despite the add that ran in
        // between.
        assertThat(row.getModifyContent()).contains("\"beforeModify\":\"b-" + unique, "\"afterModify\":\"d-" + unique);
        // The add wrote exactly one create row.
        assertThat(logService.count(new QueryWrapper<BusinessOperationLog>().eq("f_business_name", "e-" + unique).eq("f_type", 1))).isOne();
    }

    @Test
    void badTokenGetsNoUser() throws Exception {
        // The stub knows no such token.
        mvc.perform(post("/business/addBusiness").header("access_token", "bad-" + unique)
                .param("name", "x-" + unique).param("type", "1"));
        BusinessOperationLog row = logService.getOne(new QueryWrapper<BusinessOperationLog>().eq("f_business_name", "x-" + unique));
        // The business is still created and logged, only without a user id or alias.
        assertThat(row.getUserId()).isNull();
        assertThat(row.getAlisName()).isNull();
    }

    @Test
    void runnerPrintsUrls(CapturedOutput output) {
        // Startup output must include the local interface address line.
        assertThat(output.getAll()).contains("本地接口地址: \thttp://localhost:");
    }
}
