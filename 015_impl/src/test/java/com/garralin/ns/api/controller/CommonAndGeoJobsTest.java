package com.garralin.ns.api.controller;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.common.ProxyController;
import com.garralin.ns.api.controller.common.RocketMqController;
import com.garralin.ns.api.controller.geo.TDTQueryController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 公共（/proxy.do、/rocketMqController）与地理（/tdt）接口，上游服务为测试内的本机 HTTP 服务
 */
@SpringBootTest(classes = NsApiApplication.class)
class CommonAndGeoJobsTest {

    @Autowired
    ProxyController proxyController;
    @Autowired
    RocketMqController rocketMqController;
    @Autowired
    TDTQueryController tdtQueryController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    HttpServer upstream;
    List<String> queries = new ArrayList<>();
    String base;

    @BeforeEach
    void startUpstream() throws Exception {
        upstream = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        upstream.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            queries.add(q);
            byte[] body;
            int code = 200;
            if (ex.getRequestURI().getPath().startsWith("/wmts")) {
                body = "<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\"/>".getBytes(StandardCharsets.UTF_8);
            } else if (ex.getRequestURI().getPath().startsWith("/down")) {
                body = new byte[0];
                code = 500;
            } else {
                String postStr = URLDecoder.decode(q.substring(q.indexOf("postStr=") + 8, q.indexOf("&type=")), "UTF-8");
                body = ("{\"echo\":" + postStr + "}").getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        upstream.start();
        base = "http://localhost:" + upstream.getAddress().getPort();
    }

    @AfterEach
    void stopUpstream() {
        upstream.stop(0);
    }

    @Test
    void proxyRelaysCapabilitiesAndListsLiveMessages() throws Exception {
        MockMvc proxy = MockMvcBuilders.standaloneSetup(proxyController).build();
        proxy.perform(get("/proxy.do").param("url", base + "/wmts?layer=a").param("gk", "k"))
                .andExpect(content().string(containsString(" xmlns:new=\"http://www.opengis.net/wmts/1.0\"")));
        // 地址带 ? 却没有参数
        proxy.perform(get("/proxy.do").param("url", base + "/wmts?"));
        assertEquals("layer=a&gk=k&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8", queries.get(0));
        assertEquals("SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8", queries.get(1));

        jdbcTemplate.update("delete from tbsys_message where f_topic = 'test'");
        jdbcTemplate.update("insert into tbsys_message(f_id, f_topic, f_messagecontext, f_state, f_endtime) values"
                + " ('m1', 'test', 'live', 1, now() + interval '1 day'), ('m2', 'test', 'expired', 1, now() - interval '1 day'),"
                + " ('m3', 'test', 'off', 0, now() + interval '1 day')");
        MockMvcBuilders.standaloneSetup(rocketMqController).build()
                .perform(get("/rocketMqController/consumerMessage.do").param("topic", "test").param("tag", "*"))
                .andExpect(jsonPath("$.data[?(@.topic == 'test')].messageContext").value("live"));
    }

    @Test
    void tdtPoiQuery() throws Exception {
        MockMvc tdt = MockMvcBuilders.standaloneSetup(tdtQueryController).build();
        tdt.perform(get("/tdt/poi.json").param("url", base + "/search?tk=t").param("xzqdm", "430000").param("keyword", "学校")
                        .param("page", "0").param("rows", "10").param("bounds", "110,24,115,30"))
                .andExpect(jsonPath("$.data.echo.keyWord").value("学校"))
                .andExpect(jsonPath("$.data.echo.specifyAdminCode").value("156430000"))
                .andExpect(jsonPath("$.data.echo.count").value("10"));
        // 上游出错
        tdt.perform(get("/tdt/poi.json").param("url", base + "/down").param("xzqdm", "430000").param("keyword", "x")
                        .param("page", "0").param("rows", "10").param("bounds", "0,0,1,1"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }
}
