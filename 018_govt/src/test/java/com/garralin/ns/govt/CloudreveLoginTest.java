/*
 * Drives the login route through MockMvc built around only the controller bean. For each of two
 * fresh users, the first visit must redirect and set a session cookie, and a repeat visit must
 * reuse the saved account, leaving exactly one relation row. A bad token for an unknown user must
 * produce no redirect and no row.
 */
package com.garralin.ns.govt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.govt.controller.CloudreveController;
import com.garralin.ns.sys.TestLogin;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** /cloudreveLogin/login: first visit creates the drive account (Cloudreve stand-in), then signs in and redirects. */
@SpringBootTest(classes = NsApiApplication.class)
class CloudreveLoginTest {

    @Autowired
    CloudreveController controller;
    @Autowired
    TestLogin testLogin;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void createSignInRedirect() throws Exception {
        // standaloneSetup wraps just this controller, with no servlet filters, so the token is
        // checked only by the controller's own logic.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        // Two separate users, so account creation is exercised more than once and not only on an
        // empty table.
        for (int i = 0; i < 2; i++) {
            // A nanoTime-based name gives each iteration a new user; its id is read back from the
            // issued token.
            String token = testLogin.login("cr" + System.nanoTime()), userId = testLogin.userId(token);
            mvc.perform(get("/cloudreveLogin/login").param("userId", userId).param("token", token))
                    .andExpect(redirectedUrl("http://localhost:18090/cloudreve/home?path=%2F"))
                    .andExpect(cookie().exists("cloudreve-session"));
            // second visit: the saved account is reused
            mvc.perform(get("/cloudreveLogin/login").param("userId", userId).param("token", token))
                    .andExpect(cookie().exists("cloudreve-session"));
            // After two visits the user still has one relation row, so the second visit reused the
            // account instead of inserting a new one.
            assertEquals(1, jdbc.queryForObject("select count(*) from tb_sys_cloudreve_relation where f_userid = ?", Integer.class, userId));
        }
        // unknown token for a new user: no account, no redirect
        mvc.perform(get("/cloudreveLogin/login").param("userId", "cr-none").param("token", "bad"))
                .andExpect(redirectedUrl(null));
        // The failed attempt must not leave a relation row behind.
        assertEquals(0, jdbc.queryForObject("select count(*) from tb_sys_cloudreve_relation where f_userid = 'cr-none'", Integer.class));
    }
}
