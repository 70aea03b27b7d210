/*
 * Drives the chat controllers through standalone MockMvc against the Spring beans, with
 * LocalLlmBase as the base class. The tests cover tool metadata errors, the application list,
 * knowledge preview, session create and query with both filter formats, and streaming answers into
 * history. They also check that every route refuses another user's session. A controller exception
 * reaches the test wrapped by MockMvc, so the tests check its cause's message. Names and filters
 * are built from freshly generated ids, so rows left by earlier runs do not match.
 */
package com.garralin.ns.ai.chat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.ai.base.controller.AiToolController;
import com.garralin.ns.ai.chat.controller.AiApplicationController;
import com.garralin.ns.ai.chat.controller.AiChatController;
import com.garralin.ns.ai.chat.controller.AiChatHistoryController;
import com.garralin.ns.ai.chat.controller.AiKnowledgeController;
import com.garralin.ns.ai.chat.entity.AiChat;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.service.AiChatHistoryService;
import com.garralin.ns.ai.chat.service.AiChatService;
import com.garralin.ns.api.NsApiApplication;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Jobs of /ai/tool, /ai/application, /ai/knowledge, /ai/chat and /ai/chat/detail on the real beans,
 * local PostgreSQL and the LLM stand-in.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AiChatJobsTest extends LocalLlmBase {

    @Autowired AiToolController aiToolController;
    @Autowired AiApplicationController aiApplicationController;
    @Autowired AiKnowledgeController aiKnowledgeController;
    @Autowired AiChatController aiChatController;
    @Autowired AiChatHistoryController aiChatHistoryController;
    @Autowired AiChatHistoryService aiChatHistoryService;
    @Autowired AiChatService aiChatService;

    /**
     * A new standalone MockMvc per call has no exception handlers, so an exception thrown in a
     * controller reaches the test as a thrown exception.
     */
    MockMvc mvc(Object controller) {
        return MockMvcBuilders.standaloneSetup(controller).build();
    }

    @Test
    void toolMetadataNamesAnUnknownClass() {
        // Metadata lookup for a class that does not exist must fail, and the message naming the
        // class sits on the cause.
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> mvc(aiToolController)
                .perform(get("/ai/tool/metadata").param("classname", "com.garralin.NoSuchTool")));
        assertThat(e.getCause().getMessage()).contains("远程AI工具【com.garralin.NoSuchTool】初始化有误");
    }

    @Test
    void applicationsAndKnowledgePreview() throws Exception {
        // Index 2 is the knowledge application in the list, and its first knowledge base must have
        // sceneId kb.
        mvc(aiApplicationController).perform(get("/ai/application/getApplications"))
                .andExpect(jsonPath("$.data[0].name").value("chat"))
                .andExpect(jsonPath("$.data[2].knowledges[0].sceneId").value("kb"));
        MockMvc knowledge = mvc(aiKnowledgeController);
        // The body must start with the PDF signature and contain id=f1, which carries the
        // requested fileId through to the response.
        String pdf = knowledge.perform(get("/ai/knowledge/preview").param("provider", "atlas").param("type", "pdf").param("fileId", "f1"))
                .andReturn().getResponse().getContentAsString();
        assertThat(pdf).startsWith("%PDF").contains("id=f1");
        // Any type other than pdf is refused with an exception; here the request is docx with no
        // fileId.
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> knowledge
                .perform(get("/ai/knowledge/preview").param("provider", "atlas").param("type", "docx")));
        assertThat(e.getCause().getMessage()).contains("仅支持预览pdf");
    }

    @Test
    void chatSessionAndStreamStoresHistory() throws Exception {
        MockMvc chat = mvc(aiChatController);
        // saveOrUpdate returns the new session's id in data, and every later request filters on
        // that id.
        String id = JsonPath.read(chat.perform(post("/ai/chat/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"测试会话\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // The body sent only a name, so userId admin must come from the server side.
        chat.perform(get("/ai/chat/list").param("filterParam", "id_EQ_" + id)).andExpect(jsonPath("$.data[0].userId").value("admin"))
                .andExpect(jsonPath("$.data[0].name").value("测试会话"));
        chat.perform(get("/ai/chat/page").param("filterParam", "id_EQ_" + id)).andExpect(jsonPath("$.data.records[0].name").value("测试会话"));
        // An unknown field in the filter and a sort on name must still return only this session.
        chat.perform(get("/ai/chat/list").param("filterParam", "nosuch_EQ_1;id_EQ_" + id).param("sortParam", "S_name"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("测试会话")));
        // Three more sessions whose names carry the id, so the OR query below cannot match rows
        // from other runs.
        for (String name : new String[]{"甲" + id, "乙" + id, "丙" + id}) {
            chat.perform(post("/ai/chat/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\"}"));
        }
        // Old format: the QOR_ condition joins by OR, so 甲 and 乙 match and 丙 does not.
        chat.perform(get("/ai/chat/list").param("filterParam", "Q_name_S_EQ=甲" + id + ";QOR_name_S_EQ=乙" + id))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("甲" + id, "乙" + id)));

        // Streams a question to the chat application; the event text must contain a front message
        // and a finish message.
        String sse = stream(id, "{\"topic\":\"chat\",\"message\":\"你好，今天天气如何\"}");
        assertThat(sse).contains("\"role\":\"front\"").contains("\"role\":\"finish\"");
        // one() throws when the query matches more than one row, so this also checks that the
        // session has exactly one type 2 record.
        AiChatHistory answer = aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, id).eq(AiChatHistory::getType, 2).one();
        assertThat(answer.getStatus()).isEqualTo(1);
        assertThat(answer.getMessages().get(0).getContent()).isEqualTo("你好，今天天气如何");

        // An unknown topic must still leave a record, stored with status -1; a count of exactly 1
        // shows the earlier answer was not marked failed.
        stream(id, "{\"topic\":\"nosuch\",\"message\":\"x\"}");
        assertThat(aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, id).eq(AiChatHistory::getStatus, -1).count()).isEqualTo(1);
        // Deleting the session must also remove its history rows, so the count by pid must drop to
        // zero.
        chat.perform(post("/ai/chat/" + id));
        assertThat(aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, id).count()).isZero();
    }

    @Test
    void anotherUsersChatIsNeitherReadNorChanged() throws Exception {
        // A session owned by another user, saved through the service and not through a controller.
        AiChat other = new AiChat();
        other.setUserId("other");
        other.setName("他人会话");
        aiChatService.save(other);
        AiChatHistory history = new AiChatHistory();
        history.setPid(other.getId());
        // The history row keeps a null status, and the final check relies on that to show no
        // request changed it.
        aiChatHistoryService.save(history);
        String chatJson = "{\"id\":\"" + other.getId() + "\",\"name\":\"改名\"}";
        String historyJson = "{\"id\":\"" + history.getId() + "\",\"status\":-1}";
        // Read, delete, batch delete, rename and batch rename of the foreign session must each
        // fail with the same refusal message.
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[]{get("/ai/chat/" + other.getId()),
                post("/ai/chat/" + other.getId()), post("/ai/chat/deleteByIds").param("ids", other.getId()),
                post("/ai/chat/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content(chatJson),
                post("/ai/chat/saveOrUpdateBatch").contentType(MediaType.APPLICATION_JSON).content("[" + chatJson + "]")}) {
            Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> mvc(aiChatController).perform(request));
            assertThat(e.getCause().getMessage()).isEqualTo("无权操作该会话！");
        }
        // The same refusals for its history record, plus a stream request into the foreign
        // session.
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[]{get("/ai/chat/detail/" + history.getId()),
                post("/ai/chat/detail/" + history.getId()), post("/ai/chat/detail/deleteByIds").param("ids", history.getId()),
                post("/ai/chat/detail/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content(historyJson),
                post("/ai/chat/detail/saveOrUpdateBatch").contentType(MediaType.APPLICATION_JSON).content("[" + historyJson + "]"),
                post("/ai/chat/detail/" + other.getId() + "/stream").contentType(MediaType.APPLICATION_JSON).content("{\"topic\":\"chat\",\"message\":\"x\"}")}) {
            Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> mvc(aiChatHistoryController).perform(request));
            assertThat(e.getCause().getMessage()).isEqualTo("无权操作该会话！");
        }
        // Afterwards the name is unchanged, and the single history row still has a null status.
        assertThat(aiChatService.getById(other.getId()).getName()).isEqualTo("他人会话");
        assertThat(aiChatHistoryService.lambdaQuery().eq(AiChatHistory::getPid, other.getId()).list()).extracting(AiChatHistory::getStatus).containsExactly((Integer) null);
        aiChatService.removeById(other.getId());

        // A batch entry without an id creates a new session, and that session must belong to
        // admin.
        mvc(aiChatController).perform(post("/ai/chat/saveOrUpdateBatch").contentType(MediaType.APPLICATION_JSON).content("[{\"name\":\"批量" + other.getId() + "\"}]"))
                .andExpect(jsonPath("$.data").value("操作成功！"));
        AiChat batch = aiChatService.lambdaQuery().eq(AiChat::getName, "批量" + other.getId()).one();
        assertThat(batch.getUserId()).isEqualTo("admin");
        // Posting to the session's own path deletes it, which also removes the row this test
        // created.
        mvc(aiChatController).perform(post("/ai/chat/" + batch.getId())).andExpect(jsonPath("$.data").value("删除成功！"));
    }

    /**
     * Posts to the stream endpoint, waits for the async result, then dispatches it to read the
     * complete event body.
     */
    String stream(String pid, String body) throws Exception {
        MockMvc detail = mvc(aiChatHistoryController);
        MvcResult result = detail.perform(post("/ai/chat/detail/" + pid + "/stream").contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
        // Blocks for up to 20 seconds until the stream has finished; dispatching earlier could
        // read a partial body.
        result.getAsyncResult(20000);
        // Decoding as UTF-8 keeps the Chinese text in the events intact for the contains checks.
        return detail.perform(asyncDispatch(result)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
