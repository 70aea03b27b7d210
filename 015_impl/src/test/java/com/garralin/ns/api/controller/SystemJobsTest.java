/*
 * Integration tests for the system controllers, run through standalone MockMvc: application lists,
 * build configurations, users and roles, and the AWS platform endpoints. The guarded controllers
 * need tokens. loginWithMenu rebuilds a role that grants one menu, logs in a user and ties that
 * user to the role. The authority test also maps a token issued by the SSO service at sso.url to
 * such a user in Redis. Rows are matched by test- or perm- prefixes and cleared before reuse.
 */
package com.garralin.ns.api.controller;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.system.ApplicationController;
import com.garralin.ns.api.controller.system.AuthorityController;
import com.garralin.ns.api.controller.system.AwsController;
import com.garralin.ns.api.controller.system.BuildConfigController;
import com.garralin.ns.onemap.externaldata.service.IUserService;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.sys.exception.NsGlobalExceptionHandler;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 系统接口：应用管理（/uis）、白膜配置（/buildConfig）、用户与角色（/authority）、AWS 平台（/awsController，本机替身）
 */
@SpringBootTest(classes = NsApiApplication.class)
class SystemJobsTest {

    @Autowired
    ApplicationController applicationController;
    @Autowired
    BuildConfigController buildConfigController;
    @Autowired
    AuthorityController authorityController;
    @Autowired
    AwsController awsController;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    TestLogin testLogin;
    @Autowired
    NsGlobalExceptionHandler exceptionHandler;
    @Autowired
    StringRedisTemplate redisTemplate;
    @Resource(name = "cgzwptUserServiceImpl")
    IUserService userService;
    @Value("${sso.url}")
    String uisUrl;

    /** 登录一个角色含该菜单（系统 2）的用户，返回 token */
    private String loginWithMenu(String menu) {
        // Order matters: users are found through their role links, so they are deleted before the
        // links, and links to the role and menu go before the role and menu rows themselves.
        jdbcTemplate.update("delete from tbsys_user where f_id in (select f_userid from tbsys_user_role where f_roleid = 'perm-r-' || ?)", menu);
        jdbcTemplate.update("delete from tbsys_user_role where f_roleid = 'perm-r-' || ?", menu);
        jdbcTemplate.update("delete from tbsys_menu_role where f_roleid = 'perm-r-' || ?", menu);
        jdbcTemplate.update("delete from tbsys_role where f_id = 'perm-r-' || ?", menu);
        jdbcTemplate.update("delete from tbsys_menu where f_id = 'perm-m-' || ?", menu);
        // The menu key is the menu name, in system 2, with f_valid 1 and f_homevalid 0. Every id
        // derives from the name; userManage, for example, gives perm-m-userManage,
        // perm-r-userManage and perm-mr-userManage.
        jdbcTemplate.update("insert into tbsys_menu(f_id, f_key, f_systemid, f_valid, f_homevalid) values ('perm-m-' || ?, ?, 2, 1, 0)", menu, menu);
        jdbcTemplate.update("insert into tbsys_role(f_id, f_rolename, f_level) values ('perm-r-' || ?, 'perm-r-' || ?, 1)", menu, menu);
        jdbcTemplate.update("insert into tbsys_menu_role(f_id, f_menuid, f_roleid) values ('perm-mr-' || ?, 'perm-m-' || ?, 'perm-r-' || ?)", menu, menu, menu);
        // The role link can only be inserted after login, because the user id is read from the
        // token. The token also serves as the link row's id.
        String token = testLogin.login("perm-u-" + menu);
        jdbcTemplate.update("insert into tbsys_user_role(f_id, f_userid, f_roleid) values (?, ?, 'perm-r-' || ?)", token, testLogin.userId(token), menu);
        return token;
    }

    @Test
    void applicationsAndBuildConfigs() throws Exception {
        jdbcTemplate.update("delete from tbsys_application where f_username like 'test-%'");
        jdbcTemplate.update("insert into tbsys_application(f_id, f_username, f_appid) values ('ta1', 'test-a', 'app-a'), ('ta2', 'test-b', 'app-b')");
        // Every request carries the token of a user holding applicationManage, and the exception
        // handler turns failures into the status and message fields checked below.
        MockMvc uis = MockMvcBuilders.standaloneSetup(applicationController).setControllerAdvice(exceptionHandler)
                .defaultRequest(get("/").header("access_token", loginWithMenu("applicationManage"))).build();
        // LK on username matches the two seeded test- users, so total is 2.
        uis.perform(get("/uis/findUsers.json").param("filterParam", "Q_username_S_LK=test-").param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[*].appId", containsInAnyOrder("app-a", "app-b")));
        // 页码不是数字
        uis.perform(get("/uis/findUsers.json").param("page", "x").param("rows", "10"))
                .andExpect(jsonPath("$.status").value("FAILURE"));

        jdbcTemplate.update("delete from tb_cfg_buildconfig where f_name like 'test-%'");
        MockMvc build = MockMvcBuilders.standaloneSetup(buildConfigController).build();
        // Two configs are saved without a token. The listing filters by a name pattern because
        // other configs may exist.
        build.perform(post("/buildConfig/saveConfig.do").param("name", "test-a").param("url", "http://localhost/a"));
        build.perform(post("/buildConfig/saveConfig.do").param("name", "test-b").param("url", "http://localhost/b"));
        build.perform(get("/buildConfig/listConfigs.json"))
                .andExpect(jsonPath("$.data[?(@.name =~ /test-.*/)].url", containsInAnyOrder("http://localhost/a", "http://localhost/b")));
    }

    @Test
    void usersRolesAndAwsPlatform() throws Exception {
        // Role links go first because they are found through the test users.
        jdbcTemplate.update("delete from tbsys_user_role where f_userid in (select f_id from tbsys_user where f_username like 'test-%')");
        jdbcTemplate.update("delete from tbsys_user where f_username like 'test-%'");
        jdbcTemplate.update("delete from tbsys_role where f_rolename like 'test-%'");
        // 如 UIS 登录：UIS 签发的 token 在 Redis 中对应用户
        String uisToken = JSONObject.parseObject(HttpRequest.post(uisUrl + "/oauth2/access_token")
                .form("username", "admin").form("password", "admin").execute().body()).getJSONObject("data").getString("accessToken");
        // The SSO token is bound to a user holding userManage for 60 seconds, which has to cover
        // the requests that follow.
        redisTemplate.opsForValue().set(uisToken, testLogin.userId(loginWithMenu("userManage")), 60, TimeUnit.SECONDS);
        MockMvc authority = MockMvcBuilders.standaloneSetup(authorityController).setControllerAdvice(exceptionHandler)
                .defaultRequest(get("/").header("access_token", uisToken)).build();
        // 无 userManage 菜单的用户被拒绝
        MockMvcBuilders.standaloneSetup(authorityController).setControllerAdvice(exceptionHandler).build()
                .perform(get("/authority/findUsers.json").header("access_token", loginWithMenu("applicationManage")))
                .andExpect(jsonPath("$.message").value("无权限"));
        // The user is created with region code 450000, which the later findUsers check reads back.
        // The role name test-r is sent again below to provoke the duplicate message.
        authority.perform(post("/authority/addUser.do").param("user", "{\"username\":\"test-u\",\"xzqdm\":\"450000\"}"));
        authority.perform(post("/authority/addRole.do").param("role", "{\"rolename\":\"test-r\"}"));
        // 角色重名
        authority.perform(post("/authority/addRole.do").param("role", "{\"rolename\":\"test-r\"}"))
                .andExpect(jsonPath("$.message").value("该角色已存在！"));
        String userId = jdbcTemplate.queryForObject("select f_id from tbsys_user where f_username = 'test-u'", String.class);
        String roleId = jdbcTemplate.queryForObject("select f_id from tbsys_role where f_rolename = 'test-r'", String.class);
        // roleIds takes the role id read from the table, so the user's role list must hold exactly
        // that one.
        authority.perform(post("/authority/userRole.do").param("userId", userId).param("roleIds", roleId));
        authority.perform(get("/authority/getRoleListByUserId.json").param("userId", userId))
                .andExpect(jsonPath("$.data[*].roleId", containsInAnyOrder(roleId)));
        authority.perform(get("/authority/findUsers.json").param("filterParam", "Q_username_S_EQ=test-u").param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].xzqdm").value("450000"));
        // UIS 的机构树与角色树
        userService.saveOrganization("test-o1", "test-总部", "", "", "", "test-o0", "0");
        userService.saveOrganization("test-o2", "test-处室", "", "", "", "test-o1", "1");
        authority.perform(get("/authority/getOrgTree.json").param("pid", "test-o0").param("recursive", "true"))
                .andExpect(jsonPath("$.data[0].id").value("test-o1"))
                .andExpect(jsonPath("$.data[0].children[*].id", containsInAnyOrder("test-o2")));
        // Role 1 must be the only role matched, named 管理员.
        authority.perform(get("/authority/getRoleTree.json").param("filterParam", "Q_id_S_EQ=1"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("管理员")));

        // The AWS endpoints take a JSON string in params. uuid 1 maps to admin with the 管理员 role,
        // department 1 has the single child 办公室, and an unknown uuid gives FAILURE.
        MockMvc aws = MockMvcBuilders.standaloneSetup(awsController).build();
        aws.perform(get("/awsController/getAwsUser.json").param("params", "{\"uuid\":\"1\"}"))
                .andExpect(jsonPath("$.data.username").value("admin"))
                .andExpect(jsonPath("$.data.roles[0].rolename").value("管理员"));
        // 总部（1）下的部门，与平台的角色
        aws.perform(get("/awsController/getOrganizationTree.json").param("params", "{\"parentDepartmentId\":\"1\"}"))
                .andExpect(jsonPath("$.data[*].rolename", containsInAnyOrder("办公室")));
        aws.perform(get("/awsController/getAllRoles.json").param("params", "{}"))
                .andExpect(jsonPath("$.data[*].rolename", containsInAnyOrder("管理员")));
        // 平台不认识的用户
        aws.perform(get("/awsController/getRolesByToken.json").param("params", "{\"uuid\":\"nobody\"}"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }
}
