/*
 * Runs three Spring Boot tests against the full application context, calling controller beans
 * through standalone MockMvc. One checks that the weather query echoes the requested city code and
 * reports INVALID_PARAMS for a malformed one. One inserts roles and user-role links with
 * JdbcTemplate, grants overlapping function sets, and expects the user's functions merged without
 * duplicates. One creates two functions, grants only one, and expects the token-filtered function
 * page to hold just that one. Each data test takes its ids from a random UUID, so reruns do not
 * collide with existing rows.
 */
package com.garralin.ns.govt;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.gzt.FunctionRoleSysController;
import com.garralin.ns.api.controller.gzt.GztController;
import com.garralin.ns.govt.controller.FunctionSysController;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.service.IFunctionSysService;
import com.garralin.ns.sys.TestLogin;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 工作台：按城市编码查天气（govt-api 的 weather 服务，本机替身）；按用户的角色汇总其功能权限
 */
@SpringBootTest(classes = NsApiApplication.class)
class GztWeatherAndUserFunctionsTest {

    @Autowired GztController gztController;
    @Autowired FunctionRoleSysController functionRoleSysController;
    @Autowired FunctionSysController functionSysController;
    @Autowired IFunctionSysService functionSysService;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void weatherOfTheCityAsked() throws Exception {
        // standaloneSetup wraps only this controller bean, so requests reach it without the
        // application's servlet filters.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(gztController).build();
        mvc.perform(get("/gzt/weatherQuery").param("cityCode", "140105"))
                .andExpect(jsonPath("$.data.lives[0].adcode").value("140105")).andExpect(jsonPath("$.data.lives[0].province").value("山西"));
        // A non-numeric code is expected to come back with INVALID_PARAMS in data.info of the
        // body.
        mvc.perform(get("/gzt/weatherQuery").param("cityCode", "x")).andExpect(jsonPath("$.data.info").value("INVALID_PARAMS"));
    }

    @Test
    void functionsOfAUsersRoles() throws Exception {
        String key = UUID.randomUUID().toString(), user = testLogin.userId(testLogin.login("u" + key));
        for (String role : new String[] {"a" + key, "b" + key}) {
            // Each role uses the same string as its id and its name, and the link row reuses it as
            // its own id, which is unique per role.
            jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename) values (?, ?)", role, role);
            jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, ?)", role, user, role);
        }
        MockMvc mvc = MockMvcBuilders.standaloneSetup(functionRoleSysController).build();
        mvc.perform(post("/functionRole/saveOrup").param("roleId", "a" + key).param("functions", "f1,f2"));
        mvc.perform(post("/functionRole/saveOrup").param("roleId", "b" + key).param("functions", "f2,f3"));
        // f2 is granted to both roles but must appear once, so the expected value is the union
        // f1,f2,f3 as one comma-joined string.
        mvc.perform(get("/functionRole/queryByUserId").param("id", user)).andExpect(jsonPath("$.data").value("f1,f2,f3"));
    }

    @Test
    void functionPagesHoldOnlyWhatTheRolesGrant() throws Exception {
        String key = UUID.randomUUID().toString(), token = testLogin.loginWithRole("u" + key, key, key);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(functionSysController, functionRoleSysController).build();
        mvc.perform(post("/function/saveOrUp").param("name", "a").param("appId", key).param("state", "1"));
        mvc.perform(post("/function/saveOrUp").param("name", "b").param("appId", key).param("state", "1"));
        // The generated id of function b is read back through the service, matching on the fresh
        // app id and the name.
        String granted = functionSysService.lambdaQuery().eq(FunctionSys::getAppId, key).eq(FunctionSys::getName, "b").one().getId();
        mvc.perform(post("/functionRole/saveOrup").param("roleId", key).param("functions", granted));
        // Both functions share the app id, so a total of 1 shows that function a was left out,
        // because only b is granted to role key, the same value passed to loginWithRole.
        mvc.perform(get("/function/query").param("params", "appId_EQ_" + key).param("page", "1").param("size", "1").param("token", token))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.records[0].id").value(granted));
    }
}
