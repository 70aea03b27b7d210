/*
 * Exercises the /ai/tool endpoints with QueryIntelligentTool, named by its full class name.
 * metadata must list only enabled query schemes from tb_onemap4_zncx. call must return the model
 * text and the scheme's id. call/stream, given a class name that does not exist, must stream a
 * failure. The test seeds its own two rows first, so every run starts from the same data.
 */
package com.garralin.ns.ai.tool;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.ai.base.controller.AiToolController;
import com.garralin.ns.api.NsApiApplication;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /ai/tool metadata, call and call/stream with 009's QueryIntelligentTool on the started main server's beans.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AiToolJobsTest {

    /**
     * Sent as the class name; the endpoints load the tool by this name.
     */
    static final String TOOL = "com.garralin.ns.ai.tool.queryintelligent.QueryIntelligentTool";

    @Autowired AiToolController aiToolController;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void queryIntelligentToolMetadataCallAndStream() throws Exception {
        // Deleting by name first stops reruns from adding duplicates; otherwise queryForObject
        // below would find two rows and throw.
        jdbcTemplate.update("delete from tb_onemap4_zncx where f_name in (?, ?)", "耕地图斑", "林地图斑");
        // 耕地图斑 is enabled with description 耕地, and 林地图斑 is disabled with no description.
        jdbcTemplate.update("insert into tb_onemap4_zncx (f_name, f_desc, f_status) values (?, ?, true), (?, null, false)", "耕地图斑", "耕地", "林地图斑");
        // The generated f_id, which the call result must carry as querySchemeId.
        Long id = jdbcTemplate.queryForObject("select f_id from tb_onemap4_zncx where f_name = ?", Long.class, "耕地图斑");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(aiToolController).build();

        String schema = mvc.perform(get("/ai/tool/metadata").param("classname", TOOL)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Enabled schemes appear as name(description), e.g. 耕地图斑(耕地); the disabled one is left out
        // entirely.
        assertThat(schema).contains("耕地图斑(耕地)").doesNotContain("林地图斑");

        // toolInput is a JSON string inside the JSON body, so its quotes are escaped twice;
        // geometryList in toolContext is likewise an array written as a string.
        String body = "{\"className\":\"" + TOOL + "\",\"toolInput\":\"{\\\"queryScheme\\\":\\\"耕地图斑\\\",\\\"queryKeyword\\\":\\\"耕地\\\"}\","
                + "\"toolContext\":{\"geometryList\":\"[\\\"POLYGON((106 38,106.1 38,106.1 38.1,106 38))\\\"]\"}}";
        mvc.perform(post("/ai/tool/call").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.data.modelResult").value("查询方案为：耕地图斑;查询关键字为：耕地"))
                .andExpect(jsonPath("$.data.toolCallResult").value(org.hamcrest.Matchers.containsString("\"querySchemeId\":" + id)));

        // Appending X names a class that cannot be loaded, so the stream reports state -1 and the
        // ClassNotFoundException text instead of a tool result.
        MvcResult result = mvc.perform(post("/ai/tool/call/stream").contentType(MediaType.APPLICATION_JSON).content(body.replace(TOOL, TOOL + "X"))).andReturn();
        // Waits up to 20 s for the async result before dispatching to read the streamed body.
        result.getAsyncResult(20000);
        String sse = mvc.perform(asyncDispatch(result)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(sse).contains("\"state\":-1").contains("ClassNotFoundException");
    }
}
