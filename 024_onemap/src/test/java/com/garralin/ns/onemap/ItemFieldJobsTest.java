/*
 * Drives the color-scheme and item-layer endpoints through MockMvc instances built around two
 * controllers taken from the started application context, and checks the JSON status and message
 * of each response. Scheme names and item ids get a random eight-character UUID suffix, so
 * repeated runs against the same database do not trip the duplicate-name and duplicate-version
 * rules. The color test depends on call order: the scheme is added, then its id is found by name
 * in the list, then items are attached to that id, and deleting the scheme is checked by listing
 * its items again.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.OneMapColorController;
import com.garralin.ns.api.controller.onemap.OneMapLayerController;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 图层字段配色（job 7）：颜色方案与颜色值经真实控制器与 JPA 服务存取；重名与空名被拒，删方案连带删颜色值。
 * 图层版本：新增版本后异步刷新目录 json（"executor" 线程池），版本存下。
 */
@SpringBootTest(classes = NsApiApplication.class)
class ItemFieldJobsTest {

    /**
     * Injected from the context started by SpringBootTest, so the standalone MockMvc below calls a
     * controller whose dependencies are the application's own beans.
     */
    @Autowired
    private OneMapColorController colorController;
    @Autowired
    private OneMapLayerController layerController;

    @Test
    void colorSchemesAndItems() throws Exception {
        // standaloneSetup registers only this controller, so no other controllers or servlet
        // filters take part in these requests.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(colorController).build();
        // The prefix plus the first eight UUID characters, for example c1a2b3c4d, gives a name
        // that should not exist yet, so the first add must succeed.
        String name = "c" + UUID.randomUUID().toString().substring(0, 8);

        mvc.perform(post("/one-map-color/add-color").param("name", name)).andExpect(jsonPath("$.status").value("OK"));
        // Sending the same name a second time must answer FAILURE, with a message that embeds the
        // name.
        mvc.perform(post("/one-map-color/add-color").param("name", name))
                .andExpect(jsonPath("$.status").value("FAILURE"))
                .andExpect(jsonPath("$.message").value("同一级目录下名称不能重复，名称【" + name + "】已存在!"));
        // A name made of one space must be reported as empty.
        mvc.perform(post("/one-map-color/add-color").param("name", " ")).andExpect(jsonPath("$.message").value("名称不能为空"));

        String list = mvc.perform(get("/one-map-color/list-color")).andReturn().getResponse().getContentAsString();
        // Parses the list with fastjson and takes the id of the entry whose name matches; get()
        // throws if the add above left no such entry.
        String colorId = JSON.parseObject(list).getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> name.equals(o.getString("name"))).findFirst().get().getString("id");

        mvc.perform(post("/one-map-color/add-color-item").param("colorId", colorId).param("code", "01").param("name", "耕地").param("color", "#ff0"))
                .andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(post("/one-map-color/add-color-item").param("colorId", colorId).param("code", "02").param("name", "林地").param("color", "#0f0"))
                .andExpect(jsonPath("$.status").value("OK"));
        // Two items were added with codes 01 and 02, so this scheme must list exactly two items
        // holding both codes, in any order.
        mvc.perform(get("/one-map-color/list-color-item").param("colorId", colorId))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[*].code", hasItems("01", "02")));

        mvc.perform(post("/one-map-color/delete-color").param("id", colorId)).andExpect(jsonPath("$.status").value("OK"));
        // After the scheme is deleted, listing items under its id must give none, so the delete
        // also removes the scheme's color items.
        mvc.perform(get("/one-map-color/list-color-item").param("colorId", colorId)).andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void itemLayerVersions() throws Exception {
        // A fresh item id per run means the duplicate-version check at the end only meets versions
        // this test added.
        String item = "i" + UUID.randomUUID().toString().substring(0, 8);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(layerController).build();
        // Adds versions 2020 and 2021 to the same item, and each add must answer OK.
        for (String version : new String[]{"2020", "2021"}) {
            mvc.perform(post("/one-map-layer/add-item-layer").param("itemId", item).param("version", version).param("url", "http://localhost:18090/upstream/a"))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        // Adding version 2020 again for this item must answer FAILURE.
        mvc.perform(post("/one-map-layer/add-item-layer").param("itemId", item).param("version", "2020")).andExpect(jsonPath("$.status").value("FAILURE"));
    }
}
