/*
 * Sends one request through the application's complete MockMvc chain and expects the licence
 * refusal text in the body, although a token header is present. It relies on the test environment
 * having no valid licence.
 */
package com.garralin.ns.sys.interceptor;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garralin.ns.api.NsApiApplication;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 主服务的完整请求链：授权拦截器先于登录拦截器，授权校验不通过即拒绝
 */
@SpringBootTest(classes = NsApiApplication.class)
@AutoConfigureMockMvc
class LicenceRefusalTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void everyRequestIsRefusedWithoutLicence() throws Exception {
        // The token value "any" is never checked, because the licence check ends the request
        // first.
        mockMvc.perform(get("/user/userInfo").header("access_token", "any"))
                .andExpect(content().string(Matchers.containsString("系统未授权，服务不可用")));
    }
}
