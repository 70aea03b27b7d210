/*
 * Checks that layer URLs returned by the catalog item service are rewritten once the proxy
 * settings are present in the system config table. The test seeds an item with one default layer,
 * reads the URL unchanged, inserts the three proxy config rows, reads it again, and then loads the
 * proxy model stored in Redis under the gk value taken from the rewritten URL. A mock request is
 * bound to the current thread around the service calls, and the finally block unbinds it and
 * deletes the seeded rows.
 */
package com.garralin.ns.onemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.service.catalognew.OneMapCatalogItemService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 服务地址代理（job 6 的 ServiceAspect）：proxyServer-enable 为 true 时图层地址改为代理地址并在 Redis 记下 proxyModel:gk；未开时原样返回。
 */
@SpringBootTest(classes = NsApiApplication.class)
class ServiceAspectJobTest {

    @Autowired OneMapCatalogItemService itemService;
    /**
     * A raw template, so the stored proxy model is read back as a plain Map.
     */
    @Autowired RedisTemplate redisTemplate;
    @Autowired JdbcTemplate jdbc;

    @Test
    void layerUrlsBecomeProxyUrls() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String url = "http://localhost:6080/arcgis/rest/services/" + tag + "/MapServer";
        // The item's name is the tag and its id is i plus the tag, the naming that the cleanup
        // queries match on.
        jdbc.update("insert into tb_biz_item(f_id,f_name) values(?,?)", "i" + tag, tag);
        jdbc.update("insert into tb_biz_item_layer(f_id,f_itemid,f_url,f_servicetype,f_isdefault) values(?,?,?,1,1)", "l" + tag, "i" + tag, url);
        // Binds a mock servlet request to this thread for the service calls below; finally resets
        // it, so later tests on the same thread do not inherit it.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        try {
            // Before any proxy config exists, the first layer's URL must come back exactly as
            // stored.
            assertEquals(url, itemService.queryOneMapCatalogLayer("Q_itemId_S_EQ=i" + tag, "").get(0).getUrl());
            jdbc.update("insert into tbsys_config(f_id,f_key,f_value) values(?,'proxyServer-enable','true'),(?,'proxyServer-url','http://localhost:8089/pp'),(?,'proxyServer-referer','r')",
                    "e" + tag, "u" + tag, "r" + tag);
            List<OneMapCatalogLayer> layers = itemService.queryOneMapCatalogLayer("Q_itemId_S_EQ=i" + tag, "");
            String proxied = layers.get(0).getUrl();
            // Expected rewrite: the proxy base replaces scheme, host and port, the service path is
            // kept, and a gk query value is appended.
            String prefix = "http://localhost:8089/pp/arcgis/rest/services/" + tag + "/MapServer?gk=";
            // The gk value must begin with PT; the rewritten URL doubles as the failure message.
            assertTrue(proxied.startsWith(prefix + "PT"), proxied);
            // The text after gk= is the suffix of the Redis key, and the model stored there must
            // hold the original URL and the configured referer.
            Map model = (Map) redisTemplate.opsForValue().get("proxyModel:" + proxied.substring(prefix.length()));
            assertEquals(url, model.get("url"));
            assertEquals("r", model.get("referer"));
        } finally {
            // Removes the bound request before cleanup, so it cannot leak into other tests even
            // when an assertion failed.
            RequestContextHolder.resetRequestAttributes();
            jdbc.update("delete from tbsys_config where f_id in (?,?,?)", "e" + tag, "u" + tag, "r" + tag);
            // this run's item and layer, and those that earlier runs left (named alike, with no sort, which add-item cannot take)
            jdbc.update("delete from tb_biz_item_layer l using tb_biz_item i where l.f_itemid = i.f_id and l.f_id = 'l' || i.f_name and i.f_id = 'i' || i.f_name and i.f_sort is null");
            // Items matching the naming rule are deleted only once they have no layers left, which
            // is why the layer delete runs first.
            jdbc.update("delete from tb_biz_item i where i.f_id = 'i' || i.f_name and i.f_sort is null and not exists (select 1 from tb_biz_item_layer l where l.f_itemid = i.f_id)");
        }
    }
}
