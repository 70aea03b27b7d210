/*
 * Calls the location tool through /ai/tool/call twice, with an empty tool context. A known place
 * must give the first match's name and address in modelResult and its point geometry in
 * toolCallResult. An unknown one must give only the not-found message.
 */
package com.garralin.ns.ai.tool;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.ai.base.controller.AiToolController;
import com.garralin.ns.api.NsApiApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 地名地址定位工具（/ai/tool/call），地名服务为系统参数 ai-tools/poi-api 所指的本机 POI 替身
 */
@SpringBootTest(classes = NsApiApplication.class)
class LocationToolJobTest {

    static final String TOOL = "com.garralin.ns.ai.tool.location.LocationTool";

    @Autowired AiToolController aiToolController;

    @Test
    void locatesAnAddress() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(aiToolController).build();
        // The POINT text shows that the match's shape is serialized into toolCallResult along with
        // the other fields.
        mvc.perform(post("/ai/tool/call").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"className\":\"" + TOOL + "\",\"toolInput\":\"{\\\"address\\\":\\\"人民医院\\\"}\",\"toolContext\":{}}"))
                .andExpect(jsonPath("$.data.modelResult").value("已定位到：西区人民医院(甲省西区一镇健康路12号)"))
                .andExpect(jsonPath("$.data.toolCallResult").value(org.hamcrest.Matchers.containsString("POINT (112.7 29.3)")));
        // 无此地 has no match, so LocationTool returns 未找到地址：无此地 with null data; only modelResult is
        // checked.
        mvc.perform(post("/ai/tool/call").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"className\":\"" + TOOL + "\",\"toolInput\":\"{\\\"address\\\":\\\"无此地\\\"}\",\"toolContext\":{}}"))
                .andExpect(jsonPath("$.data.modelResult").value("未找到地址：无此地"));
    }
}
