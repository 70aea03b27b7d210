/*
 * Drives the chat stream end to end through the real controllers, with model replies served by the
 * local HTTP LLM that LocalLlmBase starts. A session is created first, and its id is reused by two
 * streamed detail requests. Each request carries an AiSql call in the message, plus two catalog
 * nodes, a geometry and a relation in extraInfo. The first run checks three things: the streamed
 * SQL for each node's dataset, the stored answer, and the single AiSql log row. The second run
 * passes a relation that is not a spatial relation type and checks that a failed answer is stored.
 */
package com.garralin.ns.ai.chat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garralin.ns.ai.chat.controller.AiChatController;
import com.garralin.ns.ai.chat.controller.AiChatHistoryController;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.entity.AiChatLog;
import com.garralin.ns.ai.chat.service.AiChatHistoryService;
import com.garralin.ns.ai.chat.service.AiChatLogService;
import com.garralin.ns.api.NsApiApplication;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * POST /ai/chat/detail/{pid}/stream where the stand-in model calls 009's AiSql tool: SQL per listed table with the
 * spatial condition filled in, the tool message streamed and stored, the call logged.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AiChatToolJobsTest extends LocalLlmBase {

    /**
     * Each controller is wrapped in its own standalone MockMvc, so the Spring beans keep their
     * injected services.
     */
    @Autowired AiChatController aiChatController;
    @Autowired AiChatHistoryController aiChatHistoryController;
    @Autowired AiChatHistoryService aiChatHistoryService;
    @Autowired AiChatLogService aiChatLogService;

    @Test
    void streamCallsAiSqlToolOnListedTables() throws Exception {
        // $.data of the save response is the new session id, used as pid in every later request
        // and query.
        String id = JsonPath.read(MockMvcBuilders.standaloneSetup(aiChatController).build()
                .perform(post("/ai/chat/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"统计会话\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // The dataset names dltb_gd and dltb_ld are the table names the generated SQL must name.
        String tables = "\"KEY_MESSAGE_QUERY_CATALOGNODE\":[{\"nodeId\":\"n1\",\"nodeName\":\"耕地\",\"dataset\":{\"name\":\"dltb_gd\"},\"fields\":[]},"
                + "{\"nodeId\":\"n2\",\"nodeName\":\"林地\",\"dataset\":{\"name\":\"dltb_ld\"},\"fields\":[]}]";
        // After Java and JSON unescaping, the message reads 请用AiSql
        // {"message":"统计耕地和林地图斑个数","is_final_tool":true}.
        String question = "请用AiSql {\\\"message\\\":\\\"统计耕地和林地图斑个数\\\",\\\"is_final_tool\\\":true}";
        String sse = stream(id, "{\"topic\":\"tool\",\"message\":\"" + question + "\",\"extraInfo\":{" + tables
                + ",\"geometryList\":[\"POLYGON((106 38,106.1 38,106.1 38.1,106 38))\"],\"relation\":\"Disjoint\"}}");
        // The expected WKT has a space after POLYGON where the input had none, so the SQL carries
        // rewritten geometry text rather than the raw string.
        assertThat(sse).contains("SELECT count(*) AS 个数 FROM dltb_gd WHERE ST_Disjoint(shape,ST_GeomFromText('POLYGON ((106 38")
                .contains("FROM dltb_ld WHERE ST_Disjoint").contains("\"role\":\"finish\"");
        // one() expects a single row, so this query has to run before the second stream stores
        // another history row for the same pid.
        AiChatHistory answer = aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, id).eq(AiChatHistory::getType, 2).one();
        assertThat(answer.getStatus()).isEqualTo(1);
        assertThat(answer.getMessages()).anyMatch(m -> "tool".equals(m.getRole()));
        // Two statements are produced but one log row is expected, so a tool call is logged once,
        // not once per table.
        assertThat(aiChatLogService.lambdaQuery().eq(AiChatLog::getPid, id).eq(AiChatLog::getToolName, "AiSql").count()).isEqualTo(1);

        // a relation that names no spatial relation type is refused by the tool; the answer is stored as failed
        stream(id, "{\"topic\":\"tool\",\"message\":\"" + question + "\",\"extraInfo\":{" + tables
                + ",\"geometryList\":[\"POINT(106 38)\"],\"relation\":\"相交\"}}");
        // Only one row has status -1, since the first answer was stored with status 1.
        assertThat(aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, id).eq(AiChatHistory::getStatus, -1).count()).isEqualTo(1);
    }

    /**
     * Posts a body to the stream endpoint and returns the full SSE text once the async result is
     * ready.
     */
    String stream(String pid, String body) throws Exception {
        MockMvc detail = MockMvcBuilders.standaloneSetup(aiChatHistoryController).build();
        MvcResult result = detail.perform(post("/ai/chat/detail/" + pid + "/stream").contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
        // Waits up to 30 s for the async handler to finish; the dispatch below would not carry the
        // streamed body without this.
        result.getAsyncResult(30000);
        // The body is read as UTF-8 so that the Chinese SQL aliases and messages compare
        // correctly.
        return detail.perform(asyncDispatch(result)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
