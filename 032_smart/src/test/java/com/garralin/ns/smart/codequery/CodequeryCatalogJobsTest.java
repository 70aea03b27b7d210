/*
 * Builds a catalog for a random scheme id through the controller, then reads the tree back to
 * check ordering, nesting and name rules. A group is created and looked up first, because each
 * node save carries its groupId. Two top-level nodes follow; the second is moved to the front and
 * gets a child. The same name is then saved under another parent and at the top level. A last save
 * without a groupId must be refused.
 */
package com.garralin.ns.smart.codequery;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.codequery.controller.CodequeryCatalogController;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /codequery/catalog groups and catalog nodes of a scheme on the local PostgreSQL: save (a name taken under another
 * parent is free), tree, reorder, refusal.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CodequeryCatalogJobsTest {

    @Autowired CodequeryCatalogController codequeryCatalogController;

    @Test
    void groupNodesTreeAndOrder() throws Exception {
        // A random scheme id keeps this test's nodes apart from any other scheme's, so counts such
        // as two roots hold.
        String scheme = UUID.randomUUID().toString();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(codequeryCatalogController).build();
        mvc.perform(post("/codequery/catalog/group/SaveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme + "\",\"name\":\"基础\"}"));
        String group = JsonPath.read(mvc.perform(get("/codequery/catalog/group/list").param("schemeId", scheme))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.result[0].id");
        // Saved in this order, so the tree lists 权属信息 first until the move.
        for (String name : new String[]{"权属信息", "规划信息"}) {
            mvc.perform(post("/codequery/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"schemeId\":\"" + scheme + "\",\"groupId\":\"" + group + "\",\"name\":\"" + name + "\",\"type\":1}"));
        }
        // Without groupId the tree still returns the two top-level nodes. Its second entry, 规划信息,
        // is the node to be moved.
        String second = JsonPath.read(mvc.perform(get("/codequery/catalog/tree").param("schemeId", scheme))
                .andExpect(jsonPath("$.result.length()").value(2)).andExpect(jsonPath("$.result[0].name").value("权属信息"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.result[1].id");
        // After the move, 规划信息 sits at index 0 and 权属信息 is second with order 2, as the next tree
        // check asserts.
        mvc.perform(post("/codequery/catalog/moveToFirst").param("id", second));
        // a child node sent with its parent's pId
        mvc.perform(post("/codequery/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                .content("{\"schemeId\":\"" + scheme + "\",\"groupId\":\"" + group + "\",\"pId\":\"" + second + "\",\"name\":\"控规\",\"type\":1}"));
        // Filtered by group, the tree still has two roots, because 控规 appears under the moved
        // node's children rather than as a third root.
        mvc.perform(get("/codequery/catalog/tree").param("schemeId", scheme).param("groupId", group))
                .andExpect(jsonPath("$.result[0].name").value("规划信息")).andExpect(jsonPath("$.result[1].order").value(2))
                .andExpect(jsonPath("$.result.length()").value(2)).andExpect(jsonPath("$.result[0].children[0].name").value("控规"));
        // the same name under another parent, and then at the top level
        String other = JsonPath.read(mvc.perform(get("/codequery/catalog/tree").param("schemeId", scheme))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.result[1].id");
        // The request with -1 as the parent adds a third root, as the next check shows. Neither
        // save is refused, although 控规 already exists under 规划信息.
        for (String pId : new String[]{other, "-1"}) {
            mvc.perform(post("/codequery/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"schemeId\":\"" + scheme + "\",\"groupId\":\"" + group + "\",\"pId\":\"" + pId + "\",\"name\":\"控规\",\"type\":1}"));
        }
        // Three roots: the two original nodes plus the top-level 控规. 权属信息, still at index 1, now
        // has its own 控规 child.
        mvc.perform(get("/codequery/catalog/tree").param("schemeId", scheme))
                .andExpect(jsonPath("$.result.length()").value(3)).andExpect(jsonPath("$.result[1].children[0].name").value("控规"));

        // The refusal escapes perform wrapped in another exception, so its message is read from
        // getCause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/codequery/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON)
                .content("{\"schemeId\":\"" + scheme + "\",\"name\":\"无分组\",\"type\":1}")));
        assertThat(e.getCause().getMessage()).isEqualTo("属性groupId不能为空");
    }
}
