/*
 * Integration test that walks the template audit workflow through a standalone MockMvc. Two
 * applications are submitted, listed by name fragment and pending status, and one is rejected; a
 * second audit of the same record must then be refused. Rows whose names start with tpl-test- are
 * deleted first, so the list count stays at exactly 2 across runs.
 */
package com.garralin.ns.mdc;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.mdc.controller.DataTemplateAuditController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /mdc/templateAudit：申请、列表、审核（不可重复审核） */
@SpringBootTest(classes = NsApiApplication.class)
class DataTemplateAuditControllerTest {

    @Autowired
    DataTemplateAuditController controller;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void applyListAudit() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        jdbcTemplate.update("delete from tb_mdc_template_audit where f_template_name like 'tpl-test-%'");
        for (String name : new String[]{"tpl-test-a", "tpl-test-b"}) {
            mvc.perform(post("/mdc/templateAudit/apply").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"templateName\":\"" + name + "\",\"applyType\":\"新增\"}"))
                    .andExpect(jsonPath("$.message").value("申请提交成功"));
        }
        // The fragment tpl-test must match both submitted names, so the name filter is expected to
        // match partially; the status filter keeps only records still pending.
        mvc.perform(get("/mdc/templateAudit/list").param("templateName", "tpl-test").param("auditStatus", "待审核"))
                .andExpect(jsonPath("$.result.records.length()").value(2));

        // The record id is taken from the database because the apply response is not read for it.
        Map<String, Object> row = jdbcTemplate.queryForMap("select f_id from tb_mdc_template_audit where f_template_name = 'tpl-test-a'");
        // The same body is sent twice, so the only difference on the second call is the record's
        // already-audited state.
        String body = "{\"id\":\"" + row.get("f_id") + "\",\"auditStatus\":\"审核不通过\",\"auditRemark\":\"缺字段\"}";
        mvc.perform(post("/mdc/templateAudit/audit").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.message").value("审核完成"));
        // 已审核的记录再审核：报错
        mvc.perform(post("/mdc/templateAudit/audit").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.message").value("该记录已审核，不可重复操作"));
        // The first audit's remark must be stored on the row.
        assertEquals("缺字段", jdbcTemplate.queryForObject(
                "select f_audit_remark from tb_mdc_template_audit where f_template_name = 'tpl-test-a'", String.class));
    }
}
