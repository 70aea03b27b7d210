/*
 * Checks that saving a chat whose type the dictionary lacks is refused before anything is stored.
 * The controller runs in a standalone MockMvc under a token from TestLogin. The chat table's row
 * count is compared before and after the request.
 */
package com.garralin.ns.smart.agi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.agi.controller.AgiAnalysisChatController;
import com.garralin.ns.sys.TestLogin;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /agiAnalysis/chat on the started main server's beans: a logged-in user's chat (JSON body) of a type missing from the ai-chat-type dictionary is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AgiAnalysisJobsTest {

    @Autowired AgiAnalysisChatController agiAnalysisChatController;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired TestLogin testLogin;

    @Test
    void analysisChatOfUnknownTypeIsRefused() {
        // perform rethrows, wrapped in another exception, any exception the controller leaves
        // unhandled, so the message is read from getCause.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(agiAnalysisChatController).build();
        // Counting first lets the final check hold whatever rows the table already has.
        Integer before = jdbcTemplate.queryForObject("select count(*) from tb_agi_analysis_chat", Integer.class);
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/agiAnalysis/chat/saveOrUpdate")
                .header("access_token", testLogin.login("u" + System.nanoTime())).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"选址分析\",\"type\":\"nosuch\"}")));
        assertThat(e.getCause().getMessage()).isEqualTo("类型【nosuch】不存在，请检查字典配置！");
        // An unchanged count shows the refusal left no partly saved chat behind.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_agi_analysis_chat", Integer.class)).isEqualTo(before);
    }
}
