package com.garralin.ns.share;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.RestServiceController;
import com.garralin.ns.sys.TestLogin;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 011 的 restServiceController 经 031 的组件服务：新增、重名被拒、按名称分页查询（授权校验之后）。
 */
@SpringBootTest(classes = NsApiApplication.class)
class ShareJobsTest {

    @Autowired
    private RestServiceController restServiceController;
    @Autowired
    private TestLogin testLogin;

    @Test
    void addComponentServiceRefuseSameNameAndSearchPage() throws Exception {
        String token = testLogin.login("share-" + UUID.randomUUID());
        MockMvc mvc = MockMvcBuilders.standaloneSetup(restServiceController).build();
        String name = "服务-" + UUID.randomUUID();
        String body = "{\"name\":\"" + name + "\",\"type\":6,\"groupId\":\"g1\",\"url\":\"http://localhost/a\",\"count\":0}";

        mvc.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.message").value("名称【" + name + "】已存在"));
        mvc.perform(post("/restServiceController/searchPage.json").header("access_token", token).param("type", "6").param("name", name))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].count").value(1));
    }
}
