/*
 * Spring Boot integration tests against the full main application. They exercise tokens, user and
 * role endpoints, menus, system parameters, the file server, regions, terrain settings and the
 * current user of CRUD controllers. Most tests build names from System.nanoTime so that rows from
 * repeated runs do not collide. TestLogin supplies tokens by saving a user and putting token →
 * user id into Redis. Controllers are driven through standalone MockMvc, which registers none of
 * the application's interceptors, while services are called directly. The tests need the
 * application's database, Redis and file server to be reachable.
 */
package com.garralin.ns.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.MapConfig3DController;
import com.garralin.ns.api.controller.onemap.TerrainConfigController;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.smart.zntsnew.controller.CloudQueryXmxxController;
import com.garralin.ns.sys.controller.RoleController;
import com.garralin.ns.sys.controller.UserController;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.IMyTokenService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.impl.AuthorityServiceImpl;
import com.garralin.ns.sys.service.impl.RegionService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 系统层的作业，在授权校验之后：token 与用户、/user 与 /roleSys、系统参数与共享目录文件服务、行政区、地形全局配置、
 * 通用 CRUD 控制器的当前用户
 */
@SpringBootTest(classes = NsApiApplication.class)
class SysJobsTest {

    @Autowired
    private ITokenService tokenService;
    @Autowired
    private IMyTokenService myTokenService;
    @Autowired
    private TestLogin testLogin;
    @Autowired
    private UserController userController;
    @Autowired
    private RoleController roleController;
    @Autowired
    private AuthorityServiceImpl authorityService;
    @Autowired
    private TerrainConfigController terrainConfigController;
    @Autowired
    private MapConfig3DController mapConfig3DController;
    @Autowired
    private CloudQueryXmxxController cloudQueryXmxxController;
    @Autowired
    private SysParamsService sysParamsService;
    @Autowired
    private FileServerService fileServerService;
    @Autowired
    private RegionService regionService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void tokenResolvesToItsUserBadTokenIsRefused() throws Exception {
        // A unique name per run ensures the lookup cannot match a user left by an earlier run.
        String name = "u" + System.nanoTime();
        assertEquals(name, tokenService.querySysUserByToken(testLogin.login(name)).getUsername());
        // A token never stored in Redis must raise TokenInvalidException rather than return a
        // user.
        assertThrows(TokenInvalidException.class, () -> tokenService.querySysUserByToken("bad-token"));
    }

    @Test
    void aDisabledAdminRoleGivesNoMenus() throws Exception {
        // The tag serves as menu id, menu key, role id, role name and user-role id, so the
        // assertions can pick out this run's rows.
        String tag = "d" + System.nanoTime();
        jdbcTemplate.update("insert into tbsys_menu (f_id, f_key, f_systemid, f_valid, f_homevalid) values (?, ?, 2, 1, 0)", tag, tag);
        // The role is stored with f_level 0 and f_state 0, and no role-menu row links it to the
        // new menu.
        jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename, f_level, f_state) values (?, ?, 0, 0)", tag, tag);
        String token = testLogin.login("u" + tag);
        // The user id for the link is read back from Redis through the token.
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, ?)", tag, testLogin.userId(token), tag);
        // Both menu services receive the same token and system 2, and neither may return the new
        // menu's key.
        assertTrue(tokenService.queryUserMenuListByTokenAndSystem(token, 2).stream().noneMatch(menu -> tag.equals(menu.getKey())));
        assertTrue(myTokenService.queryUserMenuByToken(token, 2).stream().noneMatch(menu -> tag.equals(menu.getKey())));
    }

    @Test
    void userAndRoleEndpoints() throws Exception {
        String name = "u" + System.nanoTime();
        String token = testLogin.login(name);
        // Only these two controllers are registered, so the access_token header reaches them
        // without passing any login interceptor.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(userController, roleController).build();
        mvc.perform(get("/user/userInfo").header("access_token", token)).andExpect(jsonPath("$.result.username").value(name));
        mvc.perform(get("/user/list").header("access_token", token)).andExpect(jsonPath("$.data[*].username", Matchers.hasItem(name)));
        // A second user guarantees at least two rows, so page 2 with one row per page holds
        // exactly one entry.
        testLogin.login(name + "b");
        mvc.perform(get("/user/list").header("access_token", token).param("page", "2").param("rows", "1")).andExpect(jsonPath("$.data.length()").value(1));
        // /roleSys 列出 /authority 所管理的角色
        authorityService.AddRole(SysRole.builder().rolename(name).level(1).build());
        // The key filter is the unique role name, so the first record on page 1 must be the role
        // just added.
        mvc.perform(get("/roleSys/page").param("page", "1").param("size", "10").param("key", name))
                .andExpect(jsonPath("$.data.records[0].name").value(name));
    }

    @Test
    void roleDeletionRefusedForALaterRoleKeepsTheEarlierOnes() {
        String tag = "r" + System.nanoTime();
        // Role a is free, while role b is assigned to a user through loginWithRole.
        jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename) values (?, ?)", tag + "a", tag + "a");
        testLogin.loginWithRole("u" + tag, tag + "b", tag + "b");
        // Deleting "a,b" in a single call must fail because role b is in use.
        assertThrows(Exception.class, () -> authorityService.deleteRole(tag + "a," + tag + "b"));
        // Role a comes first in the list and must still exist afterwards, so the refusal does not
        // delete the earlier ids before the failing one.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tbsys_role where f_id = ?", Integer.class, tag + "a"));
    }

    @Test
    void terrainSettingKeepsWhatIsSent() throws Exception {
        // The POST's result is not checked; the next request reads the stored setting back.
        MockMvcBuilders.standaloneSetup(terrainConfigController).build().perform(post("/terrainConfig/settingCfg.do").param("terrainExaggeration", "2.5"));
        // The 3D map config listing must return the terrain exaggeration exactly as it was posted,
        // 2.5.
        MockMvcBuilders.standaloneSetup(terrainConfigController, mapConfig3DController).build()
                .perform(get("/mapconfig3D/listTerrainConfigs.json")).andExpect(jsonPath("$.data.cfg.terrainExaggeration").value(2.5));
    }

    @Test
    void baseControllerUserIsTheRequestsLoggedInUser() throws Exception {
        String tag = "t" + System.nanoTime();
        String token = testLogin.login("u" + tag);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryXmxxController).build();
        // The record is saved with the tag and the user id in its body and without an access_token
        // header.
        mvc.perform(post("/cloudQueryXmxx/saveOrUp").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"" + testLogin.userId(token) + "\",\"tag\":\"" + tag + "\",\"info\":{\"xmmc\":\"x\"}}"));
        // The query sends the token and filters by tag. A total of 1 means the controller resolved
        // the current user from the token to the user the record was saved under.
        mvc.perform(post("/cloudQueryXmxx/queryPage").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"tag\":\"" + tag + "\"}")).andExpect(jsonPath("$.data.total").value(1));
    }

    @Test
    void paramsAndShareFolderFileServer() throws Exception {
        // Reads a shipped parameter by group key and parameter key.
        assertEquals("http://localhost:18090/geoserver3", sysParamsService.getDetail("geoserver3", "serverUrl").getValue());
        // The path returned by the upload is used below to download the same bytes back.
        FileServerResponse sent = fileServerService.sendFileToServer(new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes()), "", false);
        assertEquals("hello", new String(fileServerService.queryDownLoadMeta(sent.getPath()).getInputStream().readAllBytes()));
        // 分段上传不给对象名时自行生成
        File part = Files.writeString(Files.createTempDirectory("part").resolve("c.txt"), "part").toFile();
        // Downloading by the returned path shows that the generated object name was stored and can
        // be read.
        assertEquals("part", new String(fileServerService.queryDownLoadMeta(fileServerService.sendObject2OssByMultiPart(part, null).getPath()).getInputStream().readAllBytes()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 800×400 PNG, wider than the expected thumbnail.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        FileServerResponse image = fileServerService.sendFileToServer(new MockMultipartFile("file", "b.png", "image/png", png.toByteArray()), "", false);
        // The preview URL, built with a 60 argument, must end with the stored path.
        assertTrue(fileServerService.buildPreviewURL(image.getServerId(), image.getPath(), 60).endsWith(image.getPath()));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(fileServerService.createThumail(image.getServerId(), image.getPath())));
        // A width of 300 from an 800-pixel-wide source shows that the thumbnail was scaled down to
        // that width.
        assertEquals(300, thumbnail.getWidth());
    }

    @Test
    void regionsByParentCode() {
        // nanoTime modulo 10^8 keeps the code to "T" plus at most 8 digits. The child row's code
        // is this pcode followed by "01".
        String pcode = "T" + System.nanoTime() % 100000000;
        jdbcTemplate.update("insert into tb_cfg_region (f_id, f_name, f_code, f_pcode, f_level) values (?, ?, ?, ?, ?)", pcode + "1", "子区", pcode + "01", pcode, 2);
        try {
            assertEquals("子区", regionService.queryRegionByPCode(pcode).get(0).getName());
        } finally {
            // Cleanup runs even when the assertion fails and removes every row under this parent
            // code.
            jdbcTemplate.update("delete from tb_cfg_region where f_pcode = ?", pcode);
        }
    }
}
