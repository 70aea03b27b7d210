/*
 * Tests two kinds of saved analysis schemes through their controllers, each mounted in a
 * standalone MockMvc while the Spring context supplies the services and the database. The
 * association test points the geoserver3 serverUrl parameter at a local stub engine. It then
 * registers a service through the service layer, saves two schemes against that service, lists
 * them and runs one of them over a polygon. The thematic test saves two schemes in a fresh group,
 * copies the last one, and checks list order, name validation and that the default survives a
 * refused save. Refused saves come back as exceptions whose cause carries the controller's
 * message.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.onemap.controller.glfx.TbGLFXController;
import com.garralin.ns.onemap.controller.ztfx.TbZTFXSchemeController;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 关联分析方案（/glfx）：方案保存、列表，并经分析引擎替身运行 POST /glfx/{serviceName}；专题分析方案（/ztfx/scheme）保存与复制
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "geoserver.custom-analysis=false")
class OneMapSchemeJobsTest {

    @Autowired
    private TbGLFXController glfxController;
    @Autowired
    private IGLFXService glfxService;
    @Autowired
    private TbZTFXSchemeController ztfxSchemeController;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void glfxSchemesRunThroughTheEngine() throws Exception {
        // The stub's real port is read back from its address when the URL is built, so the test
        // does not depend on a fixed port.
        HttpServer engine = StubServers.start(0);
        // The lambda ignores the shipped value and returns a URL on the stub's port. The swap is
        // closed when the try block ends, which happens before the finally block stops the stub.
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "geoserver3", "serverUrl",
                shipped -> "http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3")) {
            TbAnalysisGLFXDetail service = new TbAnalysisGLFXDetail();
            // The nanoTime suffix gives each run a fresh name, so rows left in the shared database
            // by earlier runs do not trip the duplicate-name check.
            service.setName("glfx_" + System.nanoTime());
            service.setYzfxList(new ArrayList<>());
            // The saved service is reassigned so that its generated id can be sent as serviceId on
            // each scheme save below.
            service = glfxService.save(service);

            MockMvc mvc = MockMvcBuilders.standaloneSetup(glfxController).build();
            String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
            for (String name : new String[]{a, b}) {
                mvc.perform(post("/glfx/save").param("name", name).param("serviceId", service.getId()))
                        .andExpect(jsonPath("$.result.name").value(name));
            }
            // hasItems is used rather than contains because selectAll may also return schemes from
            // other tests and runs.
            mvc.perform(get("/glfx/selectAll")).andExpect(jsonPath("$.result[*].name", Matchers.hasItems(a, b)));
            // The scheme is run by its name in the path. The polygon is a closed ring of five
            // points spanning 112.9 to 113.1 by 28.4 to 28.6.
            mvc.perform(post("/glfx/" + a).contentType(MediaType.APPLICATION_JSON)
                            .content("{\"Blocks\":[{\"wkt\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"}]}"))
                    .andExpect(jsonPath("$.code").value(200));

            // a second scheme under a taken name is refused
            Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/glfx/save").param("name", a)));
            // Standalone MockMvc rethrows a controller exception wrapped in a servlet exception,
            // so the message is checked on the cause.
            assertThat(e.getCause()).hasMessageContaining("同名方案已经存在");
        } finally {
            engine.stop(0);
        }
    }

    @Test
    void ztfxSchemesSaveAndCopy() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(ztfxSchemeController).build();
        String group = "g" + System.nanoTime();
        String id = null;
        for (String name : new String[]{group + "a", group + "b"}) {
            // After the loop, id holds the id of the last scheme saved, the one named group+"b".
            // That is why the copy below is expected to be named with a "-副本" suffix on the b
            // name.
            id = com.jayway.jsonpath.JsonPath.read(mvc.perform(post("/ztfx/scheme/saveOrUpdate").param("name", name).param("group", group))
                    .andReturn().getResponse().getContentAsString(), "$.result");
        }
        mvc.perform(post("/ztfx/scheme/copyScheme").param("id", id)).andExpect(jsonPath("$.data").isNotEmpty());
        mvc.perform(get("/ztfx/scheme/list").param("group", group))
                .andExpect(jsonPath("$.result[*].name", Matchers.contains(group + "a", group + "b", group + "b-副本")));
        // A save that carries a group but no name is refused with the empty-name message.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/ztfx/scheme/saveOrUpdate").param("group", group)));
        assertThat(e.getCause()).hasMessageContaining("名称不能为空");

        // a new default scheme under a taken name is refused and leaves the default as it was
        mvc.perform(post("/ztfx/scheme/setDefault").param("id", id));
        // The default has just been set to the b scheme. This save reuses the a name and asks to
        // be the new default.
        e = assertThrows(Exception.class, () -> mvc.perform(post("/ztfx/scheme/saveOrUpdate")
                .param("name", group + "a").param("group", group).param("isDefault", "1")));
        assertThat(e.getCause()).hasMessageContaining("同名方案已经存在");
        // The default is still the b scheme, so the refused save did not change which scheme is
        // default.
        mvc.perform(get("/ztfx/scheme/queryDefault")).andExpect(jsonPath("$.result.id").value(id));
    }
}
