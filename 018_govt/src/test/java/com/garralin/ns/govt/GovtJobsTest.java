/*
 * Exercises the workbench routes: application and function saving and lookup, role and favourite
 * function lists, the news tree with file upload, download, view and delete, and websocket chat
 * delivery. Controllers are called in-process through MockMvc, but the server also runs on a
 * random port so a real websocket client can connect. The chat route reaches that connection
 * through the static session map of WebsocketServer. A nanoTime key keeps each run's names and ids
 * apart.
 */
package com.garralin.ns.govt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.govt.controller.ApplicationSysController;
import com.garralin.ns.govt.controller.EchatController;
import com.garralin.ns.govt.controller.FunctionCollectSysController;
import com.garralin.ns.api.controller.gzt.FunctionRoleSysController;
import com.garralin.ns.govt.controller.FunctionSysController;
import com.garralin.ns.govt.controller.SysNewsController;
import com.garralin.ns.govt.entity.FunctionCollectSys;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.entity.SysNews;
import com.garralin.ns.govt.service.IFunctionCollectSysService;
import com.garralin.ns.govt.service.IFunctionSysService;
import com.garralin.ns.govt.service.SysNewsService;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** The workbench routes of 018_govt, behind the licence check, on the started main server's beans. */
@SpringBootTest(classes = NsApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GovtJobsTest {

    /**
     * Static because the container creates the Client instance itself; messages cross from its
     * callback thread to the test through this queue, and add throws once four are waiting.
     */
    static final BlockingQueue<String> RECEIVED = new ArrayBlockingQueue<>(4);

    /**
     * connectToServer(Class, URI) makes the container build this class, so it must be public,
     * static and constructible without arguments.
     */
    @ClientEndpoint
    public static class Client {
        @OnMessage
        public void onMessage(String message) {
            RECEIVED.add(message);
        }
    }

    /**
     * Set from the random port the real server listens on, which the websocket URI needs.
     */
    @LocalServerPort
    int port;
    @Autowired
    ApplicationSysController applicationSysController;
    @Autowired
    FunctionSysController functionSysController;
    @Autowired
    FunctionRoleSysController functionRoleSysController;
    @Autowired
    FunctionCollectSysController functionCollectSysController;
    @Autowired
    SysNewsController sysNewsController;
    @Autowired
    EchatController echatController;
    @Autowired
    IFunctionSysService functionSysService;
    @Autowired
    SysNewsService sysNewsService;
    @Autowired
    IFunctionCollectSysService functionCollectSysService;

    @Test
    void applicationsFunctionsRolesFavouritesNewsAndEchat() throws Exception {
        String key = Long.toString(System.nanoTime());
        MockMvc mvc = MockMvcBuilders.standaloneSetup(applicationSysController, functionSysController,
                functionRoleSysController, functionCollectSysController, sysNewsController, echatController).build();

        mvc.perform(post("/application/saveOrUp").param("name", "app" + key).param("appId", "a" + key));
        // Same name with a different appId must be rejected with a message containing 已存在.
        mvc.perform(post("/application/saveOrUp").param("name", "app" + key).param("appId", "b" + key))
                .andExpect(jsonPath("$.message", containsString("已存在")));
        // The params filter uses the field_EQ_value form to select the row saved above by its
        // appId.
        mvc.perform(get("/application/query").param("params", "appId_EQ_a" + key).param("page", "1"))
                .andExpect(jsonPath("$.data.records[0].name").value("app" + key));

        mvc.perform(post("/function/saveOrUp").param("name", "f" + key).param("appId", "a" + key).param("state", "1"));
        // The id is read from the database because the save response is not inspected; one()
        // relies on the key making the name unique.
        String fid = functionSysService.lambdaQuery().eq(FunctionSys::getName, "f" + key).one().getId();
        mvc.perform(get("/function/queryTree").param("params", "appId_EQ_a" + key).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.records[0].id").value(fid));
        // The role's function list is just the one id, so the query must return it unchanged.
        mvc.perform(post("/functionRole/saveOrup").param("roleId", "r" + key).param("functions", fid));
        mvc.perform(get("/functionRole/query").param("roleId", "r" + key)).andExpect(jsonPath("$.data.functions").value(fid));
        mvc.perform(post("/functionCollect/saveOrUp").param("uid", "u" + key).param("functions", fid));
        // Saving takes uid but querying takes userId; the result lists function objects, and their
        // ids must include fid.
        mvc.perform(get("/functionCollect/query").param("userId", "u" + key)).andExpect(jsonPath("$.data[*].id", hasItem(fid)));

        SysNews folder = SysNews.builder().pid("-1").level(1).type("通知" + key).build();
        // The folder is added first because addSysNews fills its id, which the news row below
        // needs as its pid.
        sysNewsService.addSysNews(folder);
        SysNews news = SysNews.builder().pid(folder.getId()).level(2).title("新闻" + key).build();
        sysNewsService.addSysNews(news);
        // Searching by the news title must return the folder with the news nested as its first
        // child.
        mvc.perform(get("/sysNews/querySysNewsTree").param("title", "新闻" + key))
                .andExpect(jsonPath("$.result[0].type").value("通知" + key))
                .andExpect(jsonPath("$.result[0].children[0].title").value("新闻" + key));
        // 附件按上传所记的 absolutePath 下载、预览和删除
        mvc.perform(multipart("/sysNews/addSysNewsFile").file(new MockMultipartFile("fmFileData", "a.txt", "text/plain", "a".getBytes()))
                .param("sysid", "s" + key).param("id", news.getId()).param("uploadFileName", "a.txt")).andExpect(jsonPath("$.status").value("OK"));
        // The files column holds a JSON array, and its first entry describes the file just
        // uploaded.
        JSONObject entry = JSON.parseArray(sysNewsService.getById(news.getId()).getFiles()).getJSONObject(0);
        // previewUrl is read as a filesystem path, so the test can check the stored file on disk.
        Path stored = Paths.get(entry.getString("previewUrl"));
        assertThat(stored).exists();
        mvc.perform(get("/sysNews/downloadSysNewsFile").param("sysid", "s" + key).param("absolutePath", entry.getString("absolutePath")))
                .andExpect(content().string("a"));
        mvc.perform(get("/sysNews/filestorage/view").param("sysid", "s" + key).param("filePath", entry.getString("absolutePath")))
                .andExpect(content().string("a"));
        // Deleting by the entry's id must empty the files array to [] and remove the file from
        // disk.
        mvc.perform(post("/sysNews/deleteSysNewsFile").param("sysid", "s" + key).param("id", news.getId()).param("uuid", entry.getString("id")))
                .andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.newsInfo").value("[]"));
        assertThat(stored).doesNotExist();

        // The client connects before the send, so the user is already registered under u+key when
        // the message is pushed.
        Session session = ContainerProvider.getWebSocketContainer()
                .connectToServer(Client.class, URI.create("ws://localhost:" + port + "/websocket/u" + key));
        mvc.perform(post("/echat/echatMessage").param("msg", "hello").param("userId", "u" + key));
        // Delivery happens on another thread, so the test waits up to five seconds instead of
        // reading at once.
        assertThat(RECEIVED.poll(5, TimeUnit.SECONDS)).isEqualTo("hello");
        // A user with no open session must get the offline message that
        // WebsocketServer.sendMessage raises.
        mvc.perform(post("/echat/echatMessage").param("msg", "hello").param("userId", "nobody" + key))
                .andExpect(jsonPath("$.message", containsString("不在线")));
        // Closing fires onClose, which drops the user's entry from the session map.
        session.close();
    }

    @Test
    void deletingAFavouriteKeepsTheOthers() throws Exception {
        String key = Long.toString(System.nanoTime());
        MockMvc mvc = MockMvcBuilders.standaloneSetup(functionCollectSysController).build();
        // All three ids go to the same uid and build up in one row; the second id has the third as
        // its prefix.
        for (String id : new String[] {"c" + key, "a" + key + "b", "a" + key}) {
            mvc.perform(post("/functionCollect/saveOrUp").param("uid", "u" + key).param("functions", id));
        }
        // With key 42 the row must end as c42,a42b: only the exact id a42 is removed, whereas a
        // plain substring removal would also cut a42b down to b.
        mvc.perform(post("/functionCollect/deleteCollect").param("uid", "u" + key).param("functions", "a" + key));
        assertThat(functionCollectSysService.lambdaQuery().eq(FunctionCollectSys::getUid, "u" + key).one().getFunctions())
                .isEqualTo("c" + key + ",a" + key + "b");
    }
}
