/*
 * Drives the /hztj endpoints through standalone MockMvc on the real controller bean to build a
 * three-node catalogue, check the duplicate-name rule, reorder the children and mark a default,
 * read the tree back, and delete it. A nanoTime-suffixed root name keeps each run's rows apart.
 * Every response is read as a string and probed with JsonPath.
 */
package com.garralin.ns.hztj;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.hztj.controller.HztjController;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /hztj summary-statistics tree on the real controller bean, its Flyway script and local PostgreSQL.
 */
@SpringBootTest(classes = NsApiApplication.class)
class HztjJobsTest {

    @Autowired HztjController hztjController;

    @Test
    void buildsSortsAndDefaultsTheTree() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(hztjController).build();
        String root = "汇总" + System.nanoTime();
        call(mvc, post("/hztj/addClassify.do").param("name", root));
        // The root id is looked up by its exact, run-unique name, so result[0] is the root just
        // added.
        String rootId = JsonPath.read(call(mvc, get("/hztj/listNoTree.json").param("filterParam", "Q_name_S_EQ=" + root)), "$.result[0].id");
        call(mvc, post("/hztj/addClassify.do").param("name", "A").param("pid", rootId));
        call(mvc, post("/hztj/addClassify.do").param("name", "B").param("pid", rootId));
        // The later assertions prove that ids.get(1) is B: after it is moved with sortType 0 the
        // tree lists B first, and the default set on ids.get(0) shows at index 1.
        List<String> ids = JsonPath.read(call(mvc, get("/hztj/listNoTree.json").param("filterParam", "Q_pid_S_EQ=" + rootId)), "$.result[*].id");

        // a second "A" under the same parent, and renaming B to "A", are refused
        assertThat(call(mvc, post("/hztj/addClassify.do").param("name", "A").param("pid", rootId))).contains("FAILURE");
        assertThat(call(mvc, post("/hztj/addClassify.do").param("id", ids.get(1)).param("name", "A").param("pid", rootId)
                .param("level", "2").param("sort", "2"))).contains("FAILURE");

        call(mvc, post("/hztj/sort.json").param("id", ids.get(1)).param("sortType", "0"));
        call(mvc, post("/hztj/setDefault.do").param("id", ids.get(0)));
        // The IN filter limits the tree to this run's three nodes, so result[0] is the root with
        // exactly A and B below it.
        String tree = call(mvc, get("/hztj/listTree.json").param("filterParam", "Q_id_S_IN=" + rootId + "," + ids.get(0) + "," + ids.get(1)));
        assertThat(JsonPath.<List<String>>read(tree, "$.result[0].children[*].name")).containsExactly("B", "A");
        assertThat(JsonPath.<Integer>read(tree, "$.result[0].children[1].isDefault")).isEqualTo(1);
        // After the move, the largest sort among the root's children is expected to be 1.
        assertThat(JsonPath.<Integer>read(call(mvc, get("/hztj/findMaxSort.json").param("pid", rootId)), "$.result")).isEqualTo(1);

        // Children are deleted before their root.
        for (String id : List.of(ids.get(0), ids.get(1), rootId)) {
            call(mvc, post("/hztj/deleteById.json").param("id", id));
        }
        // A lookup of the deleted root must no longer carry the root name in its body.
        assertThat(call(mvc, get("/hztj/findById.json").param("id", rootId))).doesNotContain(root);
    }

    /**
     * Reads the body as UTF-8 explicitly, because the mock response otherwise decodes with its
     * default ISO-8859-1 and would garble the Chinese names.
     */
    private static String call(MockMvc mvc, MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
    }
}
