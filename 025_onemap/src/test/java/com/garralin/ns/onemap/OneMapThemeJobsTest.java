/*
 * Tests five onemap controllers, each through a standalone MockMvc with the Spring context
 * supplying services and the database. Theme groups are saved under a unique extType and listed by
 * it. A nameless group is rejected with HTTP 400, while duplicate scene-centre names come back as
 * thrown exceptions. A scene is copied into a group that belongs to another theme, and the copy is
 * checked to take the target's theme. A catalogue tree is built under a unique scheme id, a node
 * is disabled, and same-named folders are saved under different parents. Online-query fields are
 * added in bulk and listed for a node, and an empty update list is reported as a failure.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.onlinequery.OnlineQueryController;
import com.garralin.ns.onemap.controller.scenecenter.SceneCenterController;
import com.garralin.ns.onemap.controller.theme.TbSceneController;
import com.garralin.ns.onemap.controller.theme.TbThemeGroupController;
import com.garralin.ns.onemap.controller.ztfx.TbZTFXCatalogController;
import com.jayway.jsonpath.JsonPath;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 主题分组（/theme/themeGroup）、主题场景（/theme/scene）、场景中心（/sceneCenter）、专题分析目录（/ztfx/catalog）与在线查询字段（/onlineQuery）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapThemeJobsTest {

    @Autowired
    private TbThemeGroupController themeGroupController;
    @Autowired
    private TbSceneController sceneController;
    @Autowired
    private SceneCenterController sceneCenterController;
    @Autowired
    private OnlineQueryController onlineQueryController;
    @Autowired
    private TbZTFXCatalogController ztfxCatalogController;

    @Test
    void themeGroupsAndSceneCenters() throws Exception {
        // Both controllers share one MockMvc, because this test covers theme groups and scene
        // centres in turn.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(themeGroupController, sceneCenterController).build();
        // Groups are filtered by this unique extType, so the list below can only hold the two
        // groups saved here, and contains can check the exact set and order.
        String type = "t" + System.nanoTime();
        for (String name : new String[]{"g1", "g2"}) {
            // Each group is sent as a JSON body rather than as parameters. The name and extType
            // are spliced into the JSON text.
            mvc.perform(post("/theme/themeGroup/save").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"" + name + "\",\"extType\":\"" + type + "\"}")).andExpect(jsonPath("$.code").value(200));
        }
        mvc.perform(get("/theme/themeGroup/list").param("extType", type))
                .andExpect(jsonPath("$.result[*].name", Matchers.contains("g1", "g2")));
        // a group without a name is refused by its @NotNull
        mvc.perform(post("/theme/themeGroup/save").contentType(MediaType.APPLICATION_JSON).content("{\"extType\":\"" + type + "\"}"))
                .andExpect(status().isBadRequest());

        // Both names use the same "s" prefix, so only the separate nanoTime calls set them apart.
        String a = "s" + System.nanoTime(), b = "s" + System.nanoTime();
        for (String name : new String[]{a, b}) {
            mvc.perform(post("/sceneCenter/save").param("name", name).param("url", "http://localhost/" + name))
                    .andExpect(jsonPath("$.code").value(200));
        }
        // hasItems tolerates scene centres left behind by other runs, because selectAll is not
        // filtered.
        mvc.perform(get("/sceneCenter/selectAll")).andExpect(jsonPath("$.result[*].name", Matchers.hasItems(a, b)));
        // The second save sends only a name with no url and is still refused by the duplicate-name
        // check. Unlike the validation failure above, this one comes back as a thrown exception
        // rather than a 400 status.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/sceneCenter/save").param("name", a)));
        assertThat(e.getCause()).hasMessageContaining("同名方案已经存在");
    }

    @Test
    void sceneCopiedIntoAGroupOfAnotherTheme() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(sceneController).build();
        // Two adjacent values serve as two distinct theme ids, for example 1000 and 1001.
        long theme = System.nanoTime(), other = theme + 1;
        // The group is saved with type 1 and pid -1 under the first theme. toString turns the id
        // read from JSON into a request parameter, whether it was parsed as a number or a string.
        String group = JsonPath.read(mvc.perform(post("/theme/scene/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"themeId\":" + theme + ",\"pid\":-1,\"type\":1,\"name\":\"分组\"}")).andReturn().getResponse().getContentAsString(), "$.result.id").toString();
        // The scene is saved with type 2 under the other theme, so the copy must move it across
        // themes.
        String scene = JsonPath.read(mvc.perform(post("/theme/scene/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"themeId\":" + other + ",\"pid\":-1,\"type\":2,\"name\":\"场景\"}")).andReturn().getResponse().getContentAsString(), "$.result.id").toString();
        // The copy's themeId must equal the target group's theme, not the theme of the original
        // scene.
        mvc.perform(post("/theme/scene/copy").param("originId", scene).param("tarId", group)).andExpect(jsonPath("$.result.themeId").value(theme));
        // the copy is listed in the target group's theme, under the group
        mvc.perform(get("/theme/scene/listByTheme/" + theme)).andExpect(jsonPath("$.result[0].children[*].name", Matchers.contains("场景")));
    }

    @Test
    void ztfxCatalogTreeAndStatus() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(ztfxCatalogController).build();
        String scheme = "s" + System.nanoTime();
        // The first node is saved without a pId, which makes it the tree root. The unique schemeId
        // keeps this tree apart from those of other runs.
        mvc.perform(post("/ztfx/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                .content("{\"schemeId\":\"" + scheme + "\",\"name\":\"土地\",\"type\":1}"));
        // The root's id is read back from the tree, because the save response is not read.
        String root = JsonPath.read(mvc.perform(get("/ztfx/catalog/tree").param("schemeId", scheme)).andReturn().getResponse().getContentAsString(), "$.result[0].id");
        for (String name : new String[]{"耕地", "林地"}) {
            mvc.perform(post("/ztfx/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"schemeId\":\"" + scheme + "\",\"pId\":\"" + root + "\",\"name\":\"" + name + "\",\"type\":1}"));
        }
        // The tree must hold one top-level node, the root, with its two children in save order.
        // child becomes the id of the first child, 耕地.
        String child = JsonPath.read(mvc.perform(get("/ztfx/catalog/tree").param("schemeId", scheme))
                .andExpect(jsonPath("$.result.length()").value(1))
                .andExpect(jsonPath("$.result[0].children[*].name", Matchers.contains("耕地", "林地")))
                .andExpect(jsonPath("$.result[0].children[0].pId").value(root))
                .andReturn().getResponse().getContentAsString(), "$.result[0].children[0].id");
        // a node set unavailable (0) leaves the default tree of available nodes
        mvc.perform(post("/ztfx/catalog/updateStatus").param("ids", child).param("status", "0")).andExpect(jsonPath("$.message").value("true"));
        // With 耕地 set to status 0, the tree now lists only 林地 under the root.
        mvc.perform(get("/ztfx/catalog/tree").param("schemeId", scheme))
                .andExpect(jsonPath("$.result[0].children[*].name", Matchers.contains("林地")));

        // folders of one name under different parents: one more of that name is still saved
        String forest = JsonPath.read(mvc.perform(get("/ztfx/catalog/tree").param("schemeId", scheme)).andReturn().getResponse().getContentAsString(),
                "$.result[0].children[0].id");
        // 水田 is saved three times: under the disabled 耕地, under 林地 and under the root. Each save
        // has a different parent.
        for (String parent : new String[]{child, forest, root}) {
            mvc.perform(post("/ztfx/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"schemeId\":\"" + scheme + "\",\"pId\":\"" + parent + "\",\"name\":\"水田\",\"type\":1}"));
        }
        // The root's children must be exactly 林地 then 水田. The 水田 nodes under the other parents do
        // not appear at this level.
        mvc.perform(get("/ztfx/catalog/tree").param("schemeId", scheme))
                .andExpect(jsonPath("$.result[0].children[*].name", Matchers.contains("林地", "水田")));
    }

    @Test
    void onlineQueryFields() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(onlineQueryController).build();
        String node = "n" + System.nanoTime();
        // Two fields for one unique node are added in a single JSON array.
        mvc.perform(post("/onlineQuery/add").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"nodeId\":\"" + node + "\",\"fieldName\":\"DLMC\",\"alias\":\"地类名称\"},{\"nodeId\":\"" + node + "\",\"fieldName\":\"TBMJ\",\"alias\":\"图斑面积\"}]"))
                .andExpect(jsonPath("$.code").value(200));
        // The list is a POST with nodeId as a parameter. containsInAnyOrder is used because the
        // order of the returned fields is not checked.
        mvc.perform(post("/onlineQuery/list").param("nodeId", node))
                .andExpect(jsonPath("$.data[*].alias", Matchers.containsInAnyOrder("地类名称", "图斑面积")))
                .andExpect(jsonPath("$.data[*].fieldName", Matchers.containsInAnyOrder("DLMC", "TBMJ")));
        // an empty update list is reported as a failure
        mvc.perform(post("/onlineQuery/updateList").contentType(MediaType.APPLICATION_JSON).content("[]"))
                .andExpect(jsonPath("$.message").value("更新失败"));
    }
}
