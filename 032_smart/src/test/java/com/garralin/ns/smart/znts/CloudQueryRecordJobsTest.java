/*
 * Exercises the cloud-query record controller for one new user: it saves two records, edits one,
 * lists and pages them, deletes one, and is refused a save with no user. The list endpoint derives
 * display values from the stored ones. The assertions pin those rules: a running name No.n, the
 * area shown to two decimals, and the status shown as a count over one. Later checks depend on
 * earlier writes, so the steps must stay in order.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.CloudQueryRecordController;
import com.garralin.ns.sys.TestLogin;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /cloudQueryRecord: a user's records numbered on save, listed with their progress and paged as the caller's own, edited and deleted by request id
 * (another user's request id deletes nothing); a record without a user is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryRecordJobsTest {

    @Autowired CloudQueryRecordController cloudQueryRecordController;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void saveListUpdateDelete() throws Exception {
        // saveRecord receives the user id as an explicit parameter, while the list, page and
        // delete calls identify the user only through the token header.
        String token = testLogin.login("记录" + UUID.randomUUID()), userId = testLogin.userId(token);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryRecordController).build();
        String r1 = UUID.randomUUID().toString(), r2 = UUID.randomUUID().toString();
        // The area is sent as 12.345 and appears in the list as the string 12.35.
        mvc.perform(post("/cloudQueryRecord/saveRecord").param("userId", userId).param("requestId", r1).param("type", "1")
                .param("status", "1").param("area", "12.345").param("address", "甲地"));
        // This record is saved second with status 0, so the list shows it as No.2 with status 0/1.
        mvc.perform(post("/cloudQueryRecord/saveRecord").param("userId", userId).param("requestId", r2).param("type", "1").param("status", "0"));
        // saveRecord's response is not read here, so the record's id is looked up by its request
        // id for the update.
        String id = jdbcTemplate.queryForObject("select f_id from tb_cloud_query_record where f_request_id = ?", String.class, r2);
        // Only the address is sent, and the list below shows the old value replaced.
        mvc.perform(put("/cloudQueryRecord/updateRecord").param("id", id).param("address", "乙地"));

        // totalCount is exactly 2 because the user is new. The filter expressions pick each record
        // by its request id, so the order of the list does not matter.
        mvc.perform(get("/cloudQueryRecord/cloudQueryTaskRecord").header("Access_token", token))
                .andExpect(jsonPath("$.data.totalCount").value(2))
                .andExpect(jsonPath("$.data.list[?(@.requestId == '" + r1 + "')].name").value("No.1"))
                .andExpect(jsonPath("$.data.list[?(@.requestId == '" + r1 + "')].area").value("12.35"))
                .andExpect(jsonPath("$.data.list[?(@.requestId == '" + r1 + "')].status").value("1/1"))
                .andExpect(jsonPath("$.data.list[?(@.requestId == '" + r2 + "')].address").value("乙地"))
                .andExpect(jsonPath("$.data.list[?(@.requestId == '" + r2 + "')].status").value("0/1"));
        // the paged query lists the caller's own records
        mvc.perform(get("/cloudQueryRecord/queryPageRecord").header("Access_token", token))
                .andExpect(jsonPath("$.data.total").value(2));

        // another user's request id deletes nothing
        String other = testLogin.login("记录" + UUID.randomUUID());
        // A second user's token with r2 gets a failure message. The later count of one remaining
        // record, named No.2, shows that r2 survived this call.
        mvc.perform(get("/cloudQueryRecord/deleteCloudQueryRecord").header("Access_token", other).param("requestId", r2))
                .andExpect(jsonPath("$.message").value("删除云查询记录失败！"));
        // The owner's token deletes r1, and the success text comes back in $.data rather than in
        // $.message.
        mvc.perform(get("/cloudQueryRecord/deleteCloudQueryRecord").header("Access_token", token).param("requestId", r1))
                .andExpect(jsonPath("$.data").value("删除云查询记录成功！"));
        // Only r2 remains, and it keeps the name No.2, so names are not renumbered after a delete.
        mvc.perform(get("/cloudQueryRecord/cloudQueryTaskRecord").header("Access_token", token))
                .andExpect(jsonPath("$.data.totalCount").value(1)).andExpect(jsonPath("$.data.list[0].name").value("No.2"));

        // With neither a userId nor a token the save throws, and the wrapped exception's cause
        // carries the message.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/cloudQueryRecord/saveRecord").param("requestId", r1)));
        assertThat(e.getCause().getMessage()).isEqualTo("未查询到用户，请检查是否登录!");
    }
}
